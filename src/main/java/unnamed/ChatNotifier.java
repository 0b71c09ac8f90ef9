package unnamed;

import android.app.Activity;

import net.syronix.channels.ChatDialog;

/**
 * Told when a chat's screen comes into view and when it leaves it.
 */
public interface ChatNotifier {
    /**
     * ChatNavigator treats a null dialog as no chat; callers may pass one.
     */
    void setChatVisible(Activity activity, ChatDialog dialog, boolean visible);
}
