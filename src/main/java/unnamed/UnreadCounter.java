package unnamed;

import net.syronix.channels.NotificationsBase;

/**
 * The count on the chat tab's badge: unread chat messages plus unread push notifications.
 */
public class UnreadCounter {
    private final ChatRepository chats;
    private final NotificationsBase notifications;

    public UnreadCounter(ChatRepository chats, NotificationsBase notifications) {
        this.chats = chats;
        this.notifications = notifications;
    }

    /**
     * Either source may be null and then adds nothing; with both missing the result is 0.
     */
    public long getUnreadCount() {
        long count = 0;
        if (chats != null) {
            // The chat engine counts over all chat types; the type argument is not used.
            count += chats.getUnreadTotal((short) 0);
        }
        if (notifications != null) {
            // A null group counts every notification group.
            count += notifications.getUnreadCount(null);
        }
        return count;
    }
}
