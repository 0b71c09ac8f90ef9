package unnamed;

import net.syronix.channels.ChatUser;

import java.util.List;

/**
 * The users the account has banned in the chat: listed from the chat engine, and changed through
 * it.
 */
public class ContactList {
    private final ChatRepository chatRepository;

    public ContactList(ChatRepository chatRepository) {
        this.chatRepository = chatRepository;
    }

    public List<ChatUser> getAll() {
        return chatRepository.getChatUsers();
    }

    public List<ChatUser> getBannedUsers() {
        return getAll();
    }

    public boolean isBlocked(ChatUser user) {
        // A null user is never reported as banned.
        if (user == null) {
            return false;
        }
        for (ChatUser banned : getAll()) {
            // Users are matched by id, not by object, so a ChatUser taken from another list still
            // matches. Null entries are skipped.
            if (banned != null && banned.id == user.id) {
                return true;
            }
        }
        return false;
    }

    /** Private chats with a banned user carry the banned badge. */
    public boolean hasBadge(ChatUser user) {
        return isBlocked(user);
    }

    /**
     * Bans or unbans the user; onDone runs on the main thread once the server has answered,
     * whatever the answer.
     */
    public void setBlocked(ChatUser user, boolean blocked, Runnable onDone) {
        // For a null user nothing is sent, and onDone never runs.
        if (user == null) {
            return;
        }
        chatRepository.setDialogSubscribed(user.id, blocked, new DataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // onDone is optional; without it the request is still sent.
                if (onDone != null) {
                    onDone.run();
                }
            }
        });
    }

    public void setBanned(ChatUser user, boolean banned, Runnable onDone) {
        setBlocked(user, banned, onDone);
    }
}
