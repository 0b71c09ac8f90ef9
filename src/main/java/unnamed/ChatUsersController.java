/*
 * Builds the ChatUserItem lists behind the member screens. requestChannels reads a dialog's
 * members from ChatRepository on the executor, ranks each by its permission bits, sorts them and
 * posts the list to the main thread, where it replaces the cached channels list and reaches the
 * callback. convertUsers and updateChannels sort through the shared ChatSorter, and searchChats
 * passes a trimmed query on to the repository. The cached list is replaced only inside that
 * main-thread post.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import net.syronix.channels.ChatUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The member lists of the chat's user screens: loads a dialog's members with their roles from
 * the chat engine, turns users into list items, keeps lists sorted, and starts user searches.
 */
public class ChatUsersController implements ChatChannelRepository {
    private final ChatRepository chatRepository;
    private final ChatSorter sorter;
    private final TaskExecutor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Last list delivered by requestChannels; it starts empty, and getChannels returns this same
     * object, not a copy.
     */
    private List<ChatUserItem> channels = new ArrayList<>();
    private String currentChannel;

    public ChatUsersController(ChatRepository chatRepository, ChatSorter sorter, TaskExecutor executor) {
        this.chatRepository = chatRepository;
        this.sorter = sorter;
        this.executor = executor;
    }

    @Override
    public List<ChatUserItem> getChannels() {
        return channels;
    }

    @Override
    public void setCurrentChannel(String currentChannel) {
        this.currentChannel = currentChannel;
    }

    @Override
    public void requestChannels(long dialogId, ResultCallback5<List<ChatUserItem>> clb) {
        executor.execute(() -> {
            List<ChatUserItem> items = new ArrayList<>();
            int count = chatRepository.getDialogUsersCount(dialogId);
            // One-element array passed with each getDialogUser call and read back afterwards as
            // that member's role bits; it is reused across the loop.
            int[] role = new int[1];
            for (int i = 0; i < count; i++) {
                // Reset before every call, so a member whose role is not written keeps
                // CHAT_USER_ROLE_NONE rather than the previous member's bits.
                role[0] = ChatUser.CHAT_USER_ROLE_NONE;
                ChatUser user = chatRepository.getDialogUser(dialogId, i, role);
                // Null users are skipped, so the list can hold fewer than count items.
                if (user != null) {
                    items.add(toItem(user, role[0]));
                }
            }
            // No first role here, so the order is by rank and then by name.
            sorter.sort(items, null);
            // The list replaces the cache and reaches the callback on the main thread, so both see
            // the same object; a null callback only updates the cache.
            mainHandler.post(() -> {
                channels = items;
                if (clb != null) {
                    clb.onResult(items);
                }
            });
        });
    }

    @Override
    public List<ChatUserItem> convertUsers(List<ChatUser> users, ChatUserItem.ChatUserSortMode mode) {
        List<ChatUserItem> items = new ArrayList<>();
        if (users != null) {
            for (ChatUser user : users) {
                if (user != null) {
                    ChatUserItem item = new ChatUserItem(user);
                    // Every item gets NONE, so all share one rank, and whatever the mode, the sort
                    // ends up ordering them by display name.
                    item.setRole(ChatUserItem.ChatUserSortMode.NONE);
                    items.add(item);
                }
            }
        }
        sorter.sort(items, mode);
        return items;
    }

    @Override
    public void updateChannels(List<ChatUserItem> items, ChatUserItem.ChatUserSortMode mode) {
        // Sorts the caller's list in place; nothing is returned or cached.
        sorter.sort(items, mode);
    }

    /**
     * The engine's user search runs on its own thread and publishes chat event 7.
     */
    @Override
    public void searchChats(String query) {
        // Null, empty or whitespace-only queries start no search; other queries are trimmed before
        // they are sent.
        if (query == null || query.trim().isEmpty()) {
            return;
        }
        chatRepository.setUserPrivilege(query.trim(), 0);
    }

    /**
     * The role bits are ChatUser's permission flags: admin 4, moderate 2, write 1; a member with
     * none of them only reads.
     */
    private static ChatUserItem toItem(ChatUser user, int roleBits) {
        ChatUserItem item = new ChatUserItem(user);
        ChatUserItem.ChatUserSortMode mode;
        // Flags are tested from the highest down, so the first one set decides: bits 6 (admin 4
        // plus moderate 2) give ADMIN, bits 3 give MODERATOR, 0 gives READER.
        if ((roleBits & ChatUser.CHAT_PERMISSION_FLAG_ADMIN) != 0) {
            mode = ChatUserItem.ChatUserSortMode.ADMIN;
        } else if ((roleBits & ChatUser.CHAT_PERMISSION_FLAG_MODERATE) != 0) {
            mode = ChatUserItem.ChatUserSortMode.MODERATOR;
        } else if ((roleBits & ChatUser.CHAT_PERMISSION_FLAG_WRITE) != 0) {
            mode = ChatUserItem.ChatUserSortMode.WRITER;
        } else {
            mode = ChatUserItem.ChatUserSortMode.READER;
        }
        item.setRole(mode);
        // The raw bits are kept next to the mode as a one-element permissions array.
        item.setPermissions(new int[] {roleBits});
        return item;
    }
}
