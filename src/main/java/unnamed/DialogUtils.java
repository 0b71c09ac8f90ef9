package unnamed;

import net.syronix.channels.ChatDialog;

/**
 * What the user may do in a dialog.
 */
public final class DialogUtils {
    private DialogUtils() {
    }

    /**
     * Writing needs the writer permission in an open dialog that the user has joined.
     */
    public static boolean canSendMessages(ChatDialog dialog) {
        // A null dialog is read-only.
        return dialog != null && !dialog.isPreSubscribe() && !dialog.isClosed() && dialog.hasPermissionWriter();
    }

    public static boolean isReadOnly(ChatDialog dialog) {
        return !canSendMessages(dialog);
    }
}
