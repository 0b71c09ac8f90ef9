// Stands in for the native library libchannels: the chat engine's natives, served from the in-memory chat in ChatStore.
package net.syronix.channels.shadows;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.ChatMessage;
import net.syronix.channels.ChatUser;
import net.syronix.channels.DialogItem;
import net.syronix.channels.Publisher;
import net.syronix.channels.SocketChatEngine;
import net.syronix.channels.UploadJob;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import unnamed.Identifiable;

@Implements(SocketChatEngine.class)
public class ShadowSocketChatEngine {

    // not named reset: Robolectric would take it for SocketChatEngine.reset()
    @Resetter
    public static void resetStore() {
        ChatStore.reset();
    }

    /** Events 1008 and 1020, as the engine publishes them after a sync: the app reloads its chats and messages. */
    private static void messagesChanged() {
        Publisher.publish(1008, 0, 0, null);
        Publisher.publish(1020, 0, 0, null);
    }

    /**
     * The chat server delivers a message from another user (made on first use) to the user with
     * the login, in their private chat; the message id, or 0 when there is no such user.
     */
    public static long deliver(String fromLogin, String toLogin, String text) {
        ChatStore.MessageRec rec = ChatStore.deliver(fromLogin, toLogin, text);
        if (rec == null)
            return 0;
        messagesChanged();
        return rec.id;
    }

    /**
     * Another user opens a chat on the chat server (a group with the members, or a public
     * channel); its id.
     */
    public static long openChat(String ownerLogin, short type, String name, String... memberLogins) {
        long id = ChatStore.openChat(ownerLogin, type, name, memberLogins).id;
        messagesChanged();
        return id;
    }

    /** Someone signs up on the chat server (not in this app); their user id. */
    public static long signUp(String login) {
        synchronized (ChatStore.LOCK) {
            long id = ChatStore.userOf(login).id;
            ChatStore.save();
            return id;
        }
    }

    /** The logins of the chat's members on the chat server, in the order they joined. */
    public static List<String> members(long dialogId) {
        List<String> logins = new ArrayList<>();
        synchronized (ChatStore.LOCK) {
            ChatStore.DialogRec rec = ChatStore.dialogs.get(dialogId);
            if (rec != null) {
                for (long id : rec.members.keySet())
                    logins.add(ChatStore.users.get(id).login);
            }
        }
        return logins;
    }

    /** A member writes to a chat on the chat server; the message id, or 0 when not a member. */
    public static long write(String fromLogin, long dialogId, String text) {
        ChatStore.MessageRec rec = ChatStore.write(fromLogin, dialogId, text);
        if (rec == null)
            return 0;
        messagesChanged();
        return rec.id;
    }

    // ---------------------------------------------------------------- bases and connection

    @Implementation
    protected boolean baseInitialize(String mainFileName, String dialogsFileName, String usersFileName,
                                     String cachePrefix) {
        return ChatStore.open(mainFileName, dialogsFileName, usersFileName, cachePrefix);
    }

    @Implementation
    protected void saveCaches() {
        ChatStore.save();
    }

    /**
     * Connects to "msgN.chat.example:443"; the in-memory server answers on every such address.
     * With a saved token the session is authorized again at once.
     */
    @Implementation
    protected int connect(String serverAddress) {
        if (serverAddress == null || !serverAddress.startsWith("msg"))
            return 0;
        synchronized (ChatStore.LOCK) {
            ChatStore.state = ChatStore.STATE_CONNECTED;
        }
        return 1;
    }

    @Implementation
    protected int connectionState() {
        return ChatStore.state;
    }

    @Implementation
    protected void disconnect() {
        synchronized (ChatStore.LOCK) {
            ChatStore.state = ChatStore.STATE_DISCONNECTED;
        }
    }

    @Implementation
    protected void nativeReconnect() {
        synchronized (ChatStore.LOCK) {
            if (ChatStore.state != ChatStore.STATE_DISCONNECTED)
                ChatStore.state = ChatStore.STATE_CONNECTED;
        }
    }

    @Implementation
    protected boolean hasToken() {
        return ChatStore.session.token != null;
    }

    @Implementation
    protected String nativeToken() {
        return ChatStore.session.token;
    }

    /**
     * The user id (above zero) on success; -2 for an empty token; -5 when not connected.
     */
    @Implementation
    protected int nativeAuthorize(String token) {
        if (ChatStore.state == ChatStore.STATE_DISCONNECTED)
            return -5;
        long id = ChatStore.authorize(token);
        return (int) id;
    }

    @Implementation
    protected boolean nativeLogout() {
        ChatStore.logout();
        return true;
    }

    @Implementation
    protected boolean nativeSetClientInfo(long major, long minor, int versionCode, int versionSdk, long buildNumber,
                                          int client, int platform) {
        return true;
    }

    @Implementation
    protected void nativeSetLanguage(String language) {
        ChatStore.language = language;
    }

    @Implementation
    protected boolean nativeTick() {
        return ChatStore.state == ChatStore.STATE_AUTHORIZED;
    }

    @Implementation
    protected boolean nativeSync() {
        return ChatStore.state == ChatStore.STATE_AUTHORIZED;
    }

    @Implementation
    protected boolean nativeInvalidateChat() {
        return true;
    }

    @Implementation
    protected static void pingOnStart() {
    }

    /**
     * Round trip to "msgN.chat.example:443" in ms: the in-memory server answers at once, so the
     * servers rank by their number. Unknown hosts give -1.
     */
    @Implementation
    protected static long pingToServer(String serverName) {
        if (serverName == null || !serverName.startsWith("msg"))
            return -1;
        int end = serverName.indexOf('.');
        try {
            return Integer.parseInt(serverName.substring(3, end < 0 ? serverName.length() : end));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---------------------------------------------------------------- users

    @Implementation
    protected long currentUserId() {
        return ChatStore.me();
    }

    @Implementation
    protected ChatUser currentUserRecord() {
        return ChatStore.user(ChatStore.me());
    }

    @Implementation
    protected ChatUser userById(long id) {
        return ChatStore.user(id);
    }

    @Implementation
    protected String userName(long userId) {
        ChatUser user = ChatStore.user(userId);
        return user == null ? null : user.name;
    }

    /**
     * Users the signed-in user shares a chat with.
     */
    @Implementation
    protected boolean nativeFriendsGet(int mode, List<ChatUser> users) {
        if (users == null || ChatStore.me() == 0)
            return false;
        synchronized (ChatStore.LOCK) {
            ArrayList<Long> seen = new ArrayList<>();
            for (ChatStore.DialogRec dialog : ChatStore.myDialogs()) {
                for (long member : dialog.members.keySet()) {
                    if (member != ChatStore.me() && !seen.contains(member)) {
                        seen.add(member);
                        ChatUser user = ChatStore.user(member);
                        if (user != null)
                            users.add(user);
                    }
                }
            }
        }
        return true;
    }

    @Implementation
    protected boolean nativeSearch(String name, List<ChatUser> users) {
        if (users == null || name == null)
            return false;
        synchronized (ChatStore.LOCK) {
            for (ChatStore.UserRec rec : ChatStore.users.values()) {
                if (rec.id != ChatStore.me() && (ChatStore.contains(rec.login, name) || ChatStore.contains(rec.name, name)))
                    users.add(ChatStore.user(rec.id));
            }
        }
        return true;
    }

    @Implementation
    protected boolean nativeGetBannedUsers(List<ChatUser> users) {
        if (users == null)
            return false;
        synchronized (ChatStore.LOCK) {
            for (ChatStore.UserRec rec : ChatStore.users.values()) {
                if ((rec.flags & 1) != 0)
                    users.add(ChatStore.user(rec.id));
            }
        }
        return true;
    }

    @Implementation
    protected boolean nativeSetUserBanned(long userId, boolean ro) {
        synchronized (ChatStore.LOCK) {
            ChatStore.UserRec rec = ChatStore.users.get(userId);
            if (rec == null || userId == ChatStore.me())
                return false;
            rec.flags = ro ? rec.flags | 1 : rec.flags & ~1L;
            ChatStore.save();
        }
        return true;
    }

    // ---------------------------------------------------------------- dialogs

    @Implementation
    protected int dialogsCount() {
        synchronized (ChatStore.LOCK) {
            return ChatStore.myDialogs().size();
        }
    }

    @Implementation
    protected ChatDialog dialog(int index) {
        synchronized (ChatStore.LOCK) {
            List<ChatStore.DialogRec> list = ChatStore.myDialogs();
            return index >= 0 && index < list.size() ? ChatStore.dialog(list.get(index)) : null;
        }
    }

    @Implementation
    protected ChatDialog dialogById(long dialogId) {
        synchronized (ChatStore.LOCK) {
            return ChatStore.dialog(ChatStore.dialogs.get(dialogId));
        }
    }

    @Implementation
    protected String dialogSubTitle(long dialogId) {
        synchronized (ChatStore.LOCK) {
            ChatStore.DialogRec rec = ChatStore.dialogs.get(dialogId);
            if (rec == null)
                return null;
            if (rec.type == ChatDialog.T_PRIVATE) {
                for (long member : rec.members.keySet()) {
                    if (member != ChatStore.me() && ChatStore.users.containsKey(member))
                        return "@" + ChatStore.users.get(member).login;
                }
            }
            return rec.members.size() + (rec.type == ChatDialog.T_CHANNEL ? " subscribers" : " members");
        }
    }

    @Implementation
    protected int dialogUsersCount(long dialogId) {
        synchronized (ChatStore.LOCK) {
            ChatStore.DialogRec rec = ChatStore.dialogs.get(dialogId);
            return rec == null ? 0 : rec.members.size();
        }
    }

    /**
     * The member at the index; onlineData[0] receives the member's role and onlineData[1] 1 for
     * the signed-in user (the only one online on this device).
     */
    @Implementation
    protected ChatUser dialogUser(long dialogId, int userIndex, int[] onlineData) {
        synchronized (ChatStore.LOCK) {
            ChatStore.DialogRec rec = ChatStore.dialogs.get(dialogId);
            if (rec == null || userIndex < 0 || userIndex >= rec.members.size())
                return null;
            long id = new ArrayList<>(rec.members.keySet()).get(userIndex);
            if (onlineData != null && onlineData.length > 0)
                onlineData[0] = rec.members.get(id);
            if (onlineData != null && onlineData.length > 1)
                onlineData[1] = id == ChatStore.me() ? 1 : 0;
            return ChatStore.user(id);
        }
    }

    /**
     * The user's dialogs; closed ones only when all of them are asked for (ChatDialogRepository
     * asks for all on the home list).
     */
    @Implementation
    protected boolean nativeGetDialogs(boolean all, List<Object> target) {
        if (target == null || ChatStore.me() == 0)
            return false;
        synchronized (ChatStore.LOCK) {
            for (ChatStore.DialogRec rec : ChatStore.myDialogs()) {
                if (all || (rec.flags & ChatStore.F_CLOSED) == 0)
                    target.add(ChatStore.dialog(rec));
            }
        }
        return true;
    }

    @Implementation
    protected DialogItem[] nativeMkViewIndex(boolean bUseFilter) {
        return new DialogItem[0];
    }

    @Implementation
    protected boolean nativeSearchChatsLocal(String value, List<ChatDialog> target) {
        if (target == null || value == null)
            return false;
        synchronized (ChatStore.LOCK) {
            for (ChatStore.DialogRec rec : ChatStore.myDialogs()) {
                ChatDialog dialog = ChatStore.dialog(rec);
                if (ChatStore.contains(dialog.name, value))
                    target.add(dialog);
            }
        }
        return true;
    }

    private static boolean isPublicChannel(ChatStore.DialogRec rec) {
        return rec.type == ChatDialog.T_CHANNEL && (rec.flags & ChatStore.F_PUBLIC) != 0;
    }

    /**
     * Public channels in the language (ChatRepository passes the Windows language id; 0 is a
     * channel of any language) that the user has not joined, the most followed first.
     */
    @Implementation
    protected ChatDialog[] nativeGetRecommendedChannels(int language) {
        synchronized (ChatStore.LOCK) {
            ArrayList<ChatStore.DialogRec> list = new ArrayList<>();
            for (ChatStore.DialogRec rec : ChatStore.dialogs.values()) {
                if (isPublicChannel(rec) && !rec.members.containsKey(ChatStore.me())
                        && (rec.language == 0 || rec.language == language))
                    list.add(rec);
            }
            list.sort((a, b) -> Integer.compare(b.members.size(), a.members.size()));
            ChatDialog[] result = new ChatDialog[list.size()];
            for (int i = 0; i < result.length; i++)
                result[i] = ChatStore.dialog(list.get(i));
            return result;
        }
    }

    @Implementation
    protected boolean nativeSearchChannels(String group, List<ChatDialog> dialogs) {
        if (dialogs == null || group == null)
            return false;
        synchronized (ChatStore.LOCK) {
            for (ChatStore.DialogRec rec : ChatStore.dialogs.values()) {
                if (isPublicChannel(rec) && (ChatStore.contains(rec.name, group) || ChatStore.contains(rec.accessKey, group)))
                    dialogs.add(ChatStore.dialog(rec));
            }
        }
        return true;
    }

    @Implementation
    protected boolean nativePreviewChannel(long chatId, String name, String desc, String coverUri, int usersCount) {
        synchronized (ChatStore.LOCK) {
            return ChatStore.dialogs.containsKey(chatId);
        }
    }

    @Implementation
    protected void setCurrentDialog(long dialogId) {
        synchronized (ChatStore.LOCK) {
            ChatStore.currentDialog = dialogId;
        }
    }

    @Implementation
    protected long unreadTotal(long unused) {
        synchronized (ChatStore.LOCK) {
            long total = 0;
            for (ChatStore.DialogRec rec : ChatStore.myDialogs())
                total += ChatStore.dialog(rec).unreadCount;
            return total;
        }
    }

    @Implementation
    protected boolean nativeDialogMarkAsReaded(long dialogId, boolean local) {
        // two phases of marking read, locally first and then on the chat thread: both mark it read
        synchronized (ChatStore.LOCK) {
            ChatStore.DialogRec rec = ChatStore.dialogs.get(dialogId);
            if (rec == null || ChatStore.me() == 0)
                return false;
            long last = 0;
            for (ChatStore.MessageRec message : ChatStore.messagesOf(dialogId))
                last = Math.max(last, message.id);
            rec.lastRead.put(ChatStore.me(), last);
        }
        Publisher.publish(1020, 0, 0, null);
        return true;
    }

    @Implementation
    protected static boolean nativeIsDialogReaded(long dialogId) {
        synchronized (ChatStore.LOCK) {
            ChatDialog dialog = ChatStore.dialog(ChatStore.dialogs.get(dialogId));
            return dialog == null || dialog.unreadCount == 0;
        }
    }

    @Implementation
    protected static int nativeLastReaded(long dialogId) {
        synchronized (ChatStore.LOCK) {
            ChatStore.DialogRec rec = ChatStore.dialogs.get(dialogId);
            if (rec == null)
                return -1;
            Long read = rec.lastRead.get(ChatStore.me());
            List<ChatStore.MessageRec> list = ChatStore.messagesOf(dialogId);
            int position = -1;
            for (int i = 0; i < list.size(); i++) {
                if (read != null && list.get(i).id <= read)
                    position = i;
            }
            return position;
        }
    }

    @Implementation
    protected static long nativeFirstUnreadMessageId(long dialogId) {
        synchronized (ChatStore.LOCK) {
            ChatStore.DialogRec rec = ChatStore.dialogs.get(dialogId);
            if (rec == null)
                return 0;
            Long read = rec.lastRead.get(ChatStore.me());
            for (ChatStore.MessageRec message : ChatStore.messagesOf(dialogId)) {
                if ((read == null || message.id > read) && message.author != ChatStore.me())
                    return message.id;
            }
            return 0;
        }
    }

    @Implementation
    protected static int nativeFirstUnreadMessagePosition(long dialogId) {
        synchronized (ChatStore.LOCK) {
            long id = nativeFirstUnreadMessageId(dialogId);
            List<ChatStore.MessageRec> list = ChatStore.messagesOf(dialogId);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id == id)
                    return i;
            }
            return -1;
        }
    }

    // ---------------------------------------------------------------- chats

    @Implementation
    protected long newPrivateChat(long peerId) {
        synchronized (ChatStore.LOCK) {
            long me = ChatStore.me();
            if (me == 0)
                return -1;
            if (peerId == me || !ChatStore.users.containsKey(peerId))
                return -2;
            for (ChatStore.DialogRec rec : ChatStore.dialogs.values()) {
                if (rec.type == ChatDialog.T_PRIVATE && rec.members.containsKey(me) && rec.members.containsKey(peerId))
                    return rec.id;
            }
            long id = ChatStore.newDialog(ChatDialog.T_PRIVATE, null, null, 0, new long[] {peerId}, null, null, null, 0);
            ChatStore.DialogRec rec = ChatStore.dialogs.get(id);
            if (rec != null)
                rec.members.put(peerId, ChatStore.ROLE_ADMIN);
            return id;
        }
    }

    /**
     * The engine passes true for a channel (with comments on or off) and false for a group (with
     * comments and public flags).
     */
    @Implementation
    protected long newGroupChat(String title, String description, boolean channel, boolean comments,
                                boolean isPublic, long[] members, long[] admins, String coverUri, String accessKey,
                                int type) {
        if (title == null || title.trim().isEmpty())
            return -3;
        short dialogType = channel ? ChatDialog.T_CHANNEL : ChatDialog.T_GROUP;
        long flags = channel || isPublic ? ChatStore.F_PUBLIC : 0;
        long id = ChatStore.newDialog(dialogType, title.trim(), description, flags, members, admins, coverUri,
                accessKey, type);
        if (id > 0)
            Publisher.publish(1020, 0, 0, null);
        return id;
    }

    /**
     * An admin changes the chat (SocketChatEngine.saveDialog passes the name, public, limited and
     * closed flags, the description, links, invite link and language id).
     */
    @Implementation
    protected boolean nativeChatUpdate(long id, String name, boolean isPublic, boolean isLimited,
                                       boolean isClosed, String description, String links, String inviteLink,
                                       int language) {
        synchronized (ChatStore.LOCK) {
            ChatStore.DialogRec rec = ChatStore.dialogs.get(id);
            Integer role = rec == null ? null : rec.members.get(ChatStore.me());
            if (role == null || role < ChatStore.ROLE_ADMIN)
                return false;
            rec.name = name;
            rec.flags = isPublic ? rec.flags | ChatStore.F_PUBLIC : rec.flags & ~ChatStore.F_PUBLIC;
            rec.flags = isLimited ? rec.flags | ChatStore.F_LIMITED : rec.flags & ~ChatStore.F_LIMITED;
            rec.flags = isClosed ? rec.flags | ChatStore.F_CLOSED : rec.flags & ~ChatStore.F_CLOSED;
            rec.description = description;
            rec.links = links;
            rec.accessKey = inviteLink;
            rec.language = language;
            ChatStore.save();
        }
        Publisher.publish(1020, 0, 0, null);
        return true;
    }

    @Implementation
    protected boolean nativeChatClose(long dialogId, boolean close) {
        synchronized (ChatStore.LOCK) {
            ChatStore.DialogRec rec = ChatStore.dialogs.get(dialogId);
            Integer role = rec == null ? null : rec.members.get(ChatStore.me());
            if (role == null || role < ChatStore.ROLE_ADMIN)
                return false;
            rec.flags = close ? rec.flags | ChatStore.F_CLOSED : rec.flags & ~ChatStore.F_CLOSED;
            ChatStore.save();
            return true;
        }
    }

    /**
     * The author deletes the chat for everyone; any other member leaves it. 0 on success, -1 for
     * an unknown chat.
     */
    @Implementation
    protected int nativeDeleteChat(long dialogId) {
        synchronized (ChatStore.LOCK) {
            ChatStore.DialogRec rec = ChatStore.dialogs.get(dialogId);
            if (rec == null || !rec.members.containsKey(ChatStore.me()))
                return -1;
            if (rec.author == ChatStore.me() || rec.members.size() <= 1) {
                ChatStore.dialogs.remove(dialogId);
                ChatStore.messages.removeIf(message -> message.dialogId == dialogId);
            } else {
                rec.members.remove(ChatStore.me());
            }
            ChatStore.save();
            return 0;
        }
    }

    @Implementation
    protected boolean nativeDeleteChatUser(long dialogId, long accessId) {
        synchronized (ChatStore.LOCK) {
            ChatStore.DialogRec rec = ChatStore.dialogs.get(dialogId);
            Integer role = rec == null ? null : rec.members.get(ChatStore.me());
            if (role == null || (role < ChatStore.ROLE_ADMIN && accessId != ChatStore.me()))
                return false;
            boolean removed = rec.members.remove(accessId) != null;
            ChatStore.save();
            return removed;
        }
    }

    @Implementation
    protected boolean inviteUserToGroup(long dialogId, long accessId) {
        return inviteAccessUserToGroup(dialogId, accessId, ChatStore.ROLE_MEMBER);
    }

    @Implementation
    protected boolean inviteAccessUserToGroup(long dialogId, long accessId, long role) {
        synchronized (ChatStore.LOCK) {
            ChatStore.DialogRec rec = ChatStore.dialogs.get(dialogId);
            if (rec == null || !ChatStore.users.containsKey(accessId) || !rec.members.containsKey(ChatStore.me()))
                return false;
            rec.members.put(accessId, (int) Math.max(ChatStore.ROLE_MEMBER, role));
            ChatStore.save();
        }
        Publisher.publish(1020, 0, 0, null);
        return true;
    }

    /**
     * Sets a member's role; a user with no role yet joins (as a channel subscriber does).
     */
    @Implementation
    protected boolean nativeAccessSet(long accessId, long role, int unused) {
        synchronized (ChatStore.LOCK) {
            ChatStore.DialogRec rec = ChatStore.dialogs.get(accessId);
            if (rec == null || !ChatStore.users.containsKey(role))
                return false;
            Integer current = rec.members.get(role);
            rec.members.put(role, unused > 0 ? unused : (current == null ? ChatStore.ROLE_MEMBER : current));
            ChatStore.save();
        }
        Publisher.publish(1020, 0, 0, null);
        return true;
    }

    @Implementation
    protected boolean nativeDialogMute(long dialogId, boolean mute) {
        synchronized (ChatStore.LOCK) {
            ChatStore.DialogRec rec = ChatStore.dialogs.get(dialogId);
            if (rec == null)
                return false;
            rec.muted.put(ChatStore.me(), mute);
            ChatStore.save();
            return true;
        }
    }

    /** The server sends the chat's members: they are known at once here. */
    @Implementation
    protected void nativeDialogSyncUsers(long dialogId, boolean ro) {
        Publisher.publish(1020, 37, 0, dialogId);
        Publisher.publish(1020, 1, 0, dialogId);
    }

    @Implementation
    protected boolean isCompletedComposite() {
        return false;
    }

    @Implementation
    protected boolean isCompositeInProcess() {
        return false;
    }

    @Implementation
    protected boolean resetCompletedComposite() {
        return false;
    }

    // ---------------------------------------------------------------- messages

    @Implementation
    protected long messagesCount() {
        synchronized (ChatStore.LOCK) {
            return ChatStore.messagesOf(ChatStore.currentDialog).size();
        }
    }

    @Implementation
    protected long messagesCount(long dialogId) {
        synchronized (ChatStore.LOCK) {
            return ChatStore.messagesOf(dialogId).size();
        }
    }

    @Implementation
    protected ChatMessage messagesGet(long dialogId, int index) {
        synchronized (ChatStore.LOCK) {
            List<ChatStore.MessageRec> list = ChatStore.messagesOf(dialogId);
            return index >= 0 && index < list.size() ? ChatStore.message(list.get(index)) : null;
        }
    }

    @Implementation
    protected ChatMessage messagesGetById(long messageId) {
        synchronized (ChatStore.LOCK) {
            return ChatStore.message(ChatStore.messageById(messageId));
        }
    }

    /**
     * The newest messages of the dialog, newest first, at most count (SocketChatEngine's callers
     * pass a count).
     */
    @Implementation
    protected boolean nativeGetMessages(long dialogId, int count, List<Identifiable> target) {
        if (target == null)
            return false;
        synchronized (ChatStore.LOCK) {
            List<ChatStore.MessageRec> list = ChatStore.messagesOf(dialogId);
            for (int i = list.size() - 1; i >= 0 && list.size() - i <= count; i--)
                target.add(ChatStore.message(list.get(i)));
        }
        return true;
    }

    /**
     * Up to count messages older than the given one (all the newest when it is 0 or below),
     * newest first.
     */
    @Implementation
    protected boolean nativeLoadHistoryMessages(long dialogId, long messageId, int count, List<Identifiable> target) {
        if (target == null)
            return false;
        synchronized (ChatStore.LOCK) {
            List<ChatStore.MessageRec> list = ChatStore.messagesOf(dialogId);
            for (int i = list.size() - 1, n = 0; i >= 0 && n < count; i--) {
                if (messageId <= 0 || list.get(i).id < messageId) {
                    target.add(ChatStore.message(list.get(i)));
                    n++;
                }
            }
        }
        return true;
    }

    /**
     * The messages newer than the given one, newest first.
     */
    @Implementation
    protected boolean nativeLoadNewMessages(long dialogId, long messageId, List<Identifiable> target) {
        if (target == null)
            return false;
        synchronized (ChatStore.LOCK) {
            List<ChatStore.MessageRec> list = ChatStore.messagesOf(dialogId);
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).id > messageId)
                    target.add(ChatStore.message(list.get(i)));
            }
        }
        return true;
    }

    @Implementation
    protected boolean nativeLoadMessages(long dialogId, boolean fromMessages) {
        synchronized (ChatStore.LOCK) {
            return ChatStore.dialogs.containsKey(dialogId);
        }
    }

    @Implementation
    protected boolean nativePostMessage(long localId, long dialogId, String text, long[] mentions, long replyTo) {
        ChatStore.MessageRec rec = ChatStore.post(localId, dialogId, text, replyTo);
        if (rec == null)
            return false;
        messagesChanged();
        return true;
    }

    /**
     * Delivers the pending messages: they take their send time and lose the pending flag.
     */
    @Implementation
    protected boolean nativeSendMessages() {
        boolean sent = false;
        synchronized (ChatStore.LOCK) {
            for (ChatStore.MessageRec rec : ChatStore.messages) {
                if ((rec.flags & ChatMessage.IS_PENDING) != 0 && rec.fileId == 0 && rec.author == ChatStore.me()) {
                    rec.flags &= ~ChatMessage.IS_PENDING;
                    rec.time = System.currentTimeMillis();
                    sent = true;
                }
            }
            if (sent)
                ChatStore.save();
        }
        if (sent) {
            messagesChanged();
        }
        return sent;
    }

    /**
     * Deletes the user's own message of the dialog (SocketChatEngine passes the dialog id, then
     * the message id); the result comes as chat event 24.
     */
    @Implementation
    protected boolean nativeDelMessage(long dialogId, long messageId) {
        synchronized (ChatStore.LOCK) {
            ChatStore.MessageRec rec = ChatStore.messageById(messageId);
            if (rec == null || rec.dialogId != dialogId || rec.author != ChatStore.me())
                return false;
            ChatStore.messages.remove(rec);
            ChatStore.save();
        }
        Publisher.publish(1020, 24, 0, null);
        return true;
    }

    @Implementation
    protected byte[] nativeEnrichGet(long dialogId, byte[] key) {
        return null;
    }

    @Implementation
    protected boolean nativeMessagesSearch(String query, boolean global, List<ChatMessage> target) {
        if (target == null || query == null)
            return false;
        synchronized (ChatStore.LOCK) {
            for (ChatStore.MessageRec rec : ChatStore.messages) {
                if (!global && rec.dialogId != ChatStore.currentDialog)
                    continue;
                ChatStore.DialogRec dialog = ChatStore.dialogs.get(rec.dialogId);
                if (dialog != null && dialog.members.containsKey(ChatStore.me()) && ChatStore.contains(rec.text, query))
                    target.add(ChatStore.message(rec));
            }
        }
        return true;
    }

    @Implementation
    protected void filter(String term) {
        synchronized (ChatStore.LOCK) {
            ChatStore.filtered.clear();
            if (term == null || term.isEmpty())
                return;
            for (ChatStore.MessageRec rec : ChatStore.messages) {
                ChatStore.DialogRec dialog = ChatStore.dialogs.get(rec.dialogId);
                if (dialog != null && dialog.members.containsKey(ChatStore.me()) && ChatStore.contains(rec.text, term))
                    ChatStore.filtered.add(rec);
            }
        }
    }

    @Implementation
    protected long filteredCount() {
        synchronized (ChatStore.LOCK) {
            return ChatStore.filtered.size();
        }
    }

    @Implementation
    protected ChatMessage filteredGet(long position) {
        synchronized (ChatStore.LOCK) {
            return position >= 0 && position < ChatStore.filtered.size()
                    ? ChatStore.message(ChatStore.filtered.get((int) position)) : null;
        }
    }

    @Implementation
    protected long findPositionInFilterById(long dialogId) {
        synchronized (ChatStore.LOCK) {
            for (int i = 0; i < ChatStore.filtered.size(); i++) {
                if (ChatStore.filtered.get(i).dialogId == dialogId)
                    return i;
            }
            return -1;
        }
    }

    // ---------------------------------------------------------------- files and miniatures

    /**
     * A file message in the chat, pending until its upload ends; its attachment id is assigned at
     * once.
     */
    @Implementation
    protected long nativePostFile(long localId, long dialogId, String name, int size, boolean isImage) {
        ChatStore.MessageRec rec = ChatStore.post(localId, dialogId, name, 0);
        if (rec == null)
            return 0;
        synchronized (ChatStore.LOCK) {
            rec.fileId = ChatStore.session.nextFileId++;
            rec.fileName = name;
            rec.fileSize = size;
            rec.image = isImage;
            rec.flags |= ChatMessage.HAS_ATTACHMENT | (isImage ? ChatMessage.IS_IMAGE : ChatMessage.IS_FILE);
        }
        Publisher.publish(1020, 0, 0, null);
        return rec.id;
    }

    /**
     * The message whose file is to be uploaded next, or 0 when none is waiting.
     */
    @Implementation
    protected long nativeBeginFile() {
        synchronized (ChatStore.LOCK) {
            for (ChatStore.MessageRec rec : ChatStore.messages) {
                if (rec.fileId != 0 && (rec.flags & ChatMessage.IS_PENDING) != 0 && rec.author == ChatStore.me())
                    return rec.id;
            }
            return 0;
        }
    }

    /**
     * Stores the file at the path as the attachment of the job's message; the message id, or -1
     * when the file cannot be read.
     */
    @Implementation
    protected long nativeFileUpload(UploadJob job, String filePath, int flags) {
        long messageId = JobFields.getLong(job, "messageId");
        ChatStore.MessageRec rec;
        synchronized (ChatStore.LOCK) {
            rec = ChatStore.messageById(messageId);
        }
        if (rec == null || rec.fileId == 0)
            return -1;
        File source = new File(filePath);
        try (FileInputStream in = new FileInputStream(source);
             FileOutputStream out = new FileOutputStream(ChatStore.fileOf(rec.fileId))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                if (JobFields.getBoolean(job, "canceled"))
                    return -1;
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            return -1;
        }
        synchronized (ChatStore.LOCK) {
            rec.fileSize = (int) source.length();
        }
        return rec.id;
    }

    @Implementation
    protected void nativeEndFile(long messageId) {
        synchronized (ChatStore.LOCK) {
            ChatStore.MessageRec rec = ChatStore.messageById(messageId);
            if (rec != null) {
                rec.flags &= ~ChatMessage.IS_PENDING;
                rec.time = System.currentTimeMillis();
                ChatStore.save();
            }
        }
        messagesChanged();
    }

    @Implementation
    protected void nativeCloseUploads() {
    }

    @Implementation
    protected void nativeCloseDownloads() {
    }

    @Implementation
    protected boolean addMiniature(int type, byte[] key, byte[] data, int width, int height) {
        if (key == null || data == null)
            return false;
        synchronized (ChatStore.LOCK) {
            byte[] stored = new byte[data.length + 8];
            stored[0] = (byte) (width >> 24);
            stored[1] = (byte) (width >> 16);
            stored[2] = (byte) (width >> 8);
            stored[3] = (byte) width;
            stored[4] = (byte) (height >> 24);
            stored[5] = (byte) (height >> 16);
            stored[6] = (byte) (height >> 8);
            stored[7] = (byte) height;
            System.arraycopy(data, 0, stored, 8, data.length);
            ChatStore.miniatures.put(type + ":" + java.util.Arrays.toString(key), stored);
        }
        return true;
    }

    /**
     * The miniature stored for the key, with its width and height in params.
     */
    @Implementation
    protected byte[] nativeMiniature(int flags, byte[] blob, int[] params) {
        if (blob == null)
            return null;
        byte[] stored;
        synchronized (ChatStore.LOCK) {
            stored = ChatStore.miniatures.get(flags + ":" + java.util.Arrays.toString(blob));
        }
        if (stored == null)
            return null;
        if (params != null && params.length >= 2) {
            params[0] = ((stored[0] & 0xff) << 24) | ((stored[1] & 0xff) << 16) | ((stored[2] & 0xff) << 8) | (stored[3] & 0xff);
            params[1] = ((stored[4] & 0xff) << 24) | ((stored[5] & 0xff) << 16) | ((stored[6] & 0xff) << 8) | (stored[7] & 0xff);
        }
        return java.util.Arrays.copyOfRange(stored, 8, stored.length);
    }

    /**
     * A 3x3 box blur of the ARGB pixels, in place.
     */
    @Implementation
    protected static boolean nativeBlurImage(int[] pixels, int width, int height) {
        if (pixels == null || width <= 0 || height <= 0 || pixels.length < width * height)
            return false;
        int[] source = pixels.clone();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int xx = x + dx, yy = y + dy;
                        if (xx < 0 || yy < 0 || xx >= width || yy >= height)
                            continue;
                        int p = source[yy * width + xx];
                        a += p >>> 24;
                        r += (p >> 16) & 0xff;
                        g += (p >> 8) & 0xff;
                        b += p & 0xff;
                        n++;
                    }
                }
                pixels[y * width + x] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
        return true;
    }
}
