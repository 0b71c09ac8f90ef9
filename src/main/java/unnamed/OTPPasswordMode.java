package unnamed;

import android.os.Bundle;

/**
 * Reads the mode of the OTP PIN screen from the arguments that OtpPasswordArguments wrote.
 */
public class OTPPasswordMode extends DialogArguments {
    /**
     * Reads the key written by OtpPasswordArguments, so both must use the same constant.
     */
    public OTPPasswordMode(final Bundle bundle) {
        super(bundle);
    }

    /** False (check the PIN) when the screen was opened without arguments. */
    public boolean isChangePassword() {
        return args.getBoolean(OtpPasswordArguments.CHANGE_PASSWORD, false);
    }
}
