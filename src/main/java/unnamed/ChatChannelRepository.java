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
     * Loads the members of the dialog off the main thread; the result comes back through the
     * callback on the main thread.
     */
    void requestChannels(long dialogId, ResultCallback5<List<ChatUserItem>> clb);
    List<ChatUserItem> convertUsers(List<ChatUser> users, ChatUserItem.ChatUserSortMode mode);

    void updateChannels(List<ChatUserItem> items, ChatUserItem.ChatUserSortMode mode);

    /**
     * Asks the chat server for the users matching the query; the result comes back as chat event
     * 7 with the list of users.
     */
    void searchChats(String query);
}
