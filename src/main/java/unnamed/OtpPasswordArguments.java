package unnamed;

import android.os.Bundle;

/**
 * Arguments of the OTP PIN screen: whether it opens to change the PIN rather than to check it.
 */
public class OtpPasswordArguments extends DialogArguments {
    /**
     * Package-private key that OTPPasswordMode reads back.
     */
    static final String CHANGE_PASSWORD = "OTP_CHANGE_PASSWORD";

    public OtpPasswordArguments(final boolean changePassword) {
        super(new Bundle());
        args.putBoolean(CHANGE_PASSWORD, changePassword);
    }
}
