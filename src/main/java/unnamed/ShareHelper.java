package unnamed;

import android.content.Context;

/**
 * Hands a line on to the user: the text goes to the system clipboard, as the push status dialog
 * tells when it copies the account.
 */
public class ShareHelper implements Logger {
    private final Context context;

    public ShareHelper(Context context) {
        this.context = context;
    }

    @Override
    public void log(String tag, String message) {
        // The tag is dropped and only the message reaches the clipboard.
        ClipboardUtils.copyText(context, message);
    }
}
