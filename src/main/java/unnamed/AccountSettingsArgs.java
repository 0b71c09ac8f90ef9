package unnamed;

import android.os.Bundle;

/**
 * The arguments of the account settings destination; it takes none.
 */
public class AccountSettingsArgs {

    /**
     * Each call returns a new empty bundle, since the destination reads no arguments.
     */
    public Bundle toBundle() {
        return new Bundle();
    }
}
