package unnamed;

import java.util.List;

import net.syronix.channels.ChatUser;

/**
 * Holds chat channel items, and converts and re-sorts user lists into channel items using the
 * given sort mode.
 */
public interface ChatChannelRepository {
    List<ChatUserItem> getChannels();

    void setCurrentChannel(String currentChannel);

    /**
     * The result comes back through the callback after the given delay rather than being returned
     * directly.
     */
    void requestChannels(long delay, ResultCallback5<List<ChatUserItem>> clb);
    List<ChatUserItem> convertUsers(List<ChatUser> users, ChatUserItem.ChatUserSortMode mode);

    void updateChannels(List<ChatUserItem> items, ChatUserItem.ChatUserSortMode mode);
}
