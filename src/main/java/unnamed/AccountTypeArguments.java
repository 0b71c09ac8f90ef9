package unnamed;

import android.os.Bundle;

/**
 * Arguments of the account type screen (open a demo account or log in to an existing one).
 */
public class AccountTypeArguments extends DialogArguments {

    /**
     * Wraps a new empty bundle; nothing is put into it here.
     */
    public AccountTypeArguments() {
        super(new Bundle());
    }
}
