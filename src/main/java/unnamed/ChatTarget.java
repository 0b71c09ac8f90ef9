package unnamed;

import android.os.Bundle;

/**
 * Arguments of a screen about one chat.
 */
public class ChatTarget {
    private final long chatId;

    public ChatTarget(long chatId) {
        this.chatId = chatId;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // The properties screen reads this key, and ChatNavigator writes the same key.
        bundle.putLong("chat_id", chatId);
        return bundle;
    }
}
