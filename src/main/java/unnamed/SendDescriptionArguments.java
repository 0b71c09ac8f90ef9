package unnamed;

import android.os.Bundle;

/**
 * Arguments of the problem report screen: the log file to attach, the hint of the description
 * field and the least number of characters the description must have.
 */
public class SendDescriptionArguments extends DialogArguments {
    private static final String ATTACHMENT_PATH = "ATTACHMENT_PATH";
    private static final String HINT = "HINT";
    private static final String MIN_LENGTH = "MIN_LENGTH";

    public SendDescriptionArguments(final String attachmentPath, final String hint, final int minLength) {
        // A new Bundle holds the values; the Bundle constructor reads an existing one back, such
        // as after recreation.
        super(new Bundle());
        args.putString(ATTACHMENT_PATH, attachmentPath);
        args.putString(HINT, hint);
        args.putInt(MIN_LENGTH, minLength);
    }

    public SendDescriptionArguments(final Bundle bundle) {
        super(bundle);
    }

    public String getAttachmentPath() {
        return args.getString(ATTACHMENT_PATH);
    }

    public String getHint() {
        return args.getString(HINT);
    }

    public int getMinLength() {
        // 0 when the bundle holds no minimum.
        return args.getInt(MIN_LENGTH, 0);
    }
}
