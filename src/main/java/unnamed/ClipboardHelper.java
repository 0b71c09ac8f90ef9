/*
 * Copies text to the clipboard through the context's ClipboardManager under the label "message"; a
 * null text does nothing, and a missing clipboard service is logged under the "Chat" tag instead.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts a chat message's text on the system clipboard.
 */
public class ClipboardHelper {
    private static final String TAG = "Chat";
    private final Context context;
    private final ChatLogger logger;

    public ClipboardHelper(Context context, ChatLogger logger) {
        this.context = context;
        this.logger = logger;
    }

    public void copy(String text) {
        if (text == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            logger.log(TAG, "clipboard is not available");
            return;
        }
        // Replaces whatever primary clip was there before.
        clipboard.setPrimaryClip(ClipData.newPlainText("message", text));
    }
}
