/*
 * Maps a chat join type to an analytics event: 2 is a group join, 3 is a channel join, and any
 * other type gives an event with a null message.
 */
package unnamed;

import androidx.annotation.NonNull;

public class ChatJoinMessageFactory {

    @NonNull
    public AnalyticsEvent createMessage(int type) {
        String message = switch (type) {
        case 2 -> "Chat Group Join";
        case 3 -> "Chat Channel Join";
        default -> null;
        };
        return new AnalyticsEvent(message);
    }
}
