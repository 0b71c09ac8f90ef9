// Stands in for the native library libchannels: the chat server and its local bases, held in memory and saved to the base files.
package net.syronix.channels.shadows;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.ChatMessage;
import net.syronix.channels.ChatUser;
import net.syronix.channels.MessageAttachment;
import net.syronix.channels.MessageTag;
import net.syronix.channels.QuoteMessageTag;

/**
 * The chat as libchannels keeps it: the users who signed in, their dialogs and messages, the
 * files sent, and the session (connection state, token, current user). Everything comes from
 * what the app sends: sign-ins, new chats, posted messages and files. It is saved to the four base
 * files that SocketChatEngine.baseInitialize names.
 */
final class ChatStore {
    static final int STATE_DISCONNECTED = 0;
    static final int STATE_CONNECTED = 2;
    static final int STATE_AUTHORIZED = 3;

    static final int ROLE_MEMBER = 1;
    static final int ROLE_ADMIN = 7;

    static final long F_PUBLIC = 0x2;
    static final long F_LIMITED = 0x4;
    static final long F_CLOSED = 0x10;
    static final long F_MUTE = 0x20;
    static final long F_PRE_SUBSCRIBE = 0x40;

    static final class UserRec implements Serializable {
        private static final long serialVersionUID = 1L;
        long id;
        String login;
        String name;
        String token;
        long flags;
    }

    static final class DialogRec implements Serializable {
        private static final long serialVersionUID = 1L;
        long id;
        short type;
        String name;
        String description;
        String links;
        String accessKey;
        long author;
        long time;
        long flags;
        int language;
        final LinkedHashMap<Long, Integer> members = new LinkedHashMap<>();
        final Map<Long, Long> lastRead = new HashMap<>();
        final Map<Long, Boolean> muted = new HashMap<>();
    }

    static final class MessageRec implements Serializable {
        private static final long serialVersionUID = 1L;
        long id;
        long dialogId;
        long sendingId;
        long author;
        String text;
        long time;
        int flags;
        long replyTo;
        long fileId;
        String fileName;
        int fileSize;
        boolean image;
    }

    static final class Session implements Serializable {
        private static final long serialVersionUID = 1L;
        String token;
        long currentUser;
        long nextUserId = 1;
        long nextDialogId = 1;
        long nextMessageId = 1;
        long nextFileId = 1;
    }

    static final Object LOCK = new Object();

    static Session session = new Session();
    static LinkedHashMap<Long, UserRec> users = new LinkedHashMap<>();
    static LinkedHashMap<Long, DialogRec> dialogs = new LinkedHashMap<>();
    static ArrayList<MessageRec> messages = new ArrayList<>();
    static HashMap<String, byte[]> miniatures = new HashMap<>();
    static HashMap<Long, byte[]> avatars = new HashMap<>();

    static int state = STATE_DISCONNECTED;
    static long currentDialog;
    static String language = "en";
    static final ArrayList<MessageRec> filtered = new ArrayList<>();

    private static File sessionFile;
    private static File dialogsFile;
    private static File usersFile;
    private static File miniaturesFile;
    private static File filesDir;

    private ChatStore() {
    }

    /**
     * Forgets everything held in memory (between tests); the base files stay.
     */
    static void reset() {
        synchronized (LOCK) {
            session = new Session();
            users = new LinkedHashMap<>();
            dialogs = new LinkedHashMap<>();
            messages = new ArrayList<>();
            miniatures = new HashMap<>();
            avatars = new HashMap<>();
            state = STATE_DISCONNECTED;
            currentDialog = 0;
            filtered.clear();
            sessionFile = dialogsFile = usersFile = miniaturesFile = filesDir = null;
        }
    }

    // ---------------------------------------------------------------- persistence

    @SuppressWarnings("unchecked")
    static boolean open(String main, String dialogsPath, String usersPath, String miniaturesPath) {
        synchronized (LOCK) {
            sessionFile = main == null ? null : new File(main);
            dialogsFile = dialogsPath == null ? null : new File(dialogsPath);
            usersFile = usersPath == null ? null : new File(usersPath);
            miniaturesFile = miniaturesPath == null ? null : new File(miniaturesPath);
            filesDir = sessionFile == null ? null : new File(sessionFile.getParentFile(), "chat_files");
            Object loaded = read(sessionFile);
            session = loaded instanceof Session ? (Session) loaded : new Session();
            loaded = read(usersFile);
            users = loaded instanceof LinkedHashMap ? (LinkedHashMap<Long, UserRec>) loaded : new LinkedHashMap<>();
            loaded = read(dialogsFile);
            if (loaded instanceof Object[] && ((Object[]) loaded).length == 2) {
                dialogs = (LinkedHashMap<Long, DialogRec>) ((Object[]) loaded)[0];
                messages = (ArrayList<MessageRec>) ((Object[]) loaded)[1];
            } else {
                dialogs = new LinkedHashMap<>();
                messages = new ArrayList<>();
            }
            loaded = read(miniaturesFile);
            if (loaded instanceof Object[] && ((Object[]) loaded).length == 2) {
                miniatures = (HashMap<String, byte[]>) ((Object[]) loaded)[0];
                avatars = (HashMap<Long, byte[]>) ((Object[]) loaded)[1];
            } else {
                miniatures = new HashMap<>();
                avatars = new HashMap<>();
            }
            state = STATE_DISCONNECTED;
            return sessionFile != null;
        }
    }

    static void save() {
        synchronized (LOCK) {
            write(sessionFile, session);
            write(usersFile, users);
            write(dialogsFile, new Object[] {dialogs, messages});
            write(miniaturesFile, new Object[] {miniatures, avatars});
        }
    }

    private static Object read(File file) {
        if (file == null || !file.isFile())
            return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            return null;
        }
    }

    private static void write(File file, Object value) {
        if (file == null)
            return;
        File parent = file.getParentFile();
        if (parent != null)
            parent.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
        } catch (IOException ignored) {
            // kept in memory only
        }
    }

    static File fileOf(long fileId) {
        File dir = filesDir != null ? filesDir : new File(System.getProperty("java.io.tmpdir"), "chat_files");
        dir.mkdirs();
        return new File(dir, fileId + ".bin");
    }

    // ---------------------------------------------------------------- session

    /**
     * Signs in with a token. The same token always gives the same user; its login is the part of
     * the token before ':' (the accounts service issues "login:secret"), or the whole token.
     */
    static long authorize(String token) {
        if (token == null || token.isEmpty())
            return -2;
        // hook: an account of the web accounts stand-in signs in only with a token it issued
        if (!standin.web.ChatAccounts.acceptsChatToken(token))
            return -2;
        synchronized (LOCK) {
            UserRec user = null;
            for (UserRec candidate : users.values()) {
                if (token.equals(candidate.token)) {
                    user = candidate;
                    break;
                }
            }
            if (user == null) {
                String login = token.indexOf(':') > 0 ? token.substring(0, token.indexOf(':')) : token;
                for (UserRec candidate : users.values()) {
                    if (candidate.login.equalsIgnoreCase(login)) {
                        user = candidate;
                        break;
                    }
                }
                if (user == null) {
                    user = new UserRec();
                    user.id = session.nextUserId++;
                    user.login = login;
                    user.name = login;
                    users.put(user.id, user);
                }
                user.token = token;
            }
            session.token = token;
            session.currentUser = user.id;
            state = STATE_AUTHORIZED;
            save();
            return user.id;
        }
    }

    static void logout() {
        synchronized (LOCK) {
            session.token = null;
            session.currentUser = 0;
            currentDialog = 0;
            state = state == STATE_DISCONNECTED ? STATE_DISCONNECTED : STATE_CONNECTED;
            save();
        }
    }

    static long me() {
        return session.currentUser;
    }

    // ---------------------------------------------------------------- records

    static ChatUser user(long id) {
        synchronized (LOCK) {
            UserRec rec = users.get(id);
            return rec == null ? null : new ChatUser(rec.id, rec.login, rec.name, null, rec.flags);
        }
    }

    static ChatDialog dialog(DialogRec rec) {
        if (rec == null)
            return null;
        long me = me();
        MessageRec last = null;
        int unread = 0;
        long read = rec.lastRead.containsKey(me) ? rec.lastRead.get(me) : 0;
        for (MessageRec message : messages) {
            if (message.dialogId != rec.id)
                continue;
            last = message;
            if (message.id > read && message.author != me)
                unread++;
        }
        String name = rec.name;
        if (rec.type == ChatDialog.T_PRIVATE) {
            for (long member : rec.members.keySet()) {
                if (member != me && users.containsKey(member)) {
                    name = users.get(member).name;
                    break;
                }
            }
        }
        Integer role = rec.members.get(me);
        int permissions = role == null ? 0 : role;
        long flags = rec.flags;
        if (Boolean.TRUE.equals(rec.muted.get(me)))
            flags |= F_MUTE;
        if (role == null)
            flags |= F_PRE_SUBSCRIBE;
        short mime = last != null && last.fileId != 0 ? (last.image ? ChatMessage.MIME_IMAGE : ChatMessage.MIME_NONE) : 0;
        return new ChatDialog(name, last == null ? null : last.text, last == null ? 0 : last.id,
                last == null ? 0 : last.author, last == null ? 0 : last.flags, (short) 0, mime, null, null,
                rec.description, rec.links, rec.accessKey, rec.id, rec.author, read,
                last == null ? rec.time : last.time, rec.type, flags, unread, permissions, rec.members.size(), 0,
                rec.language);
    }

    static ChatMessage message(MessageRec rec) {
        if (rec == null)
            return null;
        MessageAttachment[] attachments = null;
        if (rec.fileId != 0) {
            attachments = new MessageAttachment[] {
                new MessageAttachment(rec.fileId, rec.fileName, rec.fileSize, null,
                        rec.image ? ChatMessage.MIME_IMAGE : ChatMessage.MIME_NONE, 0)
            };
        }
        MessageTag[] tags = null;
        if (rec.replyTo != 0) {
            MessageRec quoted = messageById(rec.replyTo);
            if (quoted != null) {
                UserRec author = users.get(quoted.author);
                tags = new MessageTag[] {
                    new QuoteMessageTag(0, 0, quoted.id, quoted.text, quoted.author, author == null ? "" : author.login)
                };
            }
        }
        return new ChatMessage(rec.id, rec.dialogId, rec.sendingId, rec.author, rec.text, rec.time, rec.flags,
                attachments, tags);
    }

    static MessageRec messageById(long id) {
        for (MessageRec rec : messages) {
            if (rec.id == id)
                return rec;
        }
        return null;
    }

    /**
     * Dialogs the current user is a member of, newest activity first.
     */
    static List<DialogRec> myDialogs() {
        long me = me();
        ArrayList<DialogRec> list = new ArrayList<>();
        if (me == 0)
            return list;
        for (DialogRec rec : dialogs.values()) {
            if (rec.members.containsKey(me))
                list.add(rec);
        }
        list.sort((a, b) -> Long.compare(lastActivity(b), lastActivity(a)));
        return list;
    }

    private static long lastActivity(DialogRec rec) {
        long time = rec.time;
        for (MessageRec message : messages) {
            if (message.dialogId == rec.id && message.time > time)
                time = message.time;
        }
        return time;
    }

    static List<MessageRec> messagesOf(long dialogId) {
        ArrayList<MessageRec> list = new ArrayList<>();
        for (MessageRec rec : messages) {
            if (rec.dialogId == dialogId)
                list.add(rec);
        }
        return list;
    }

    static boolean contains(String text, String query) {
        return text != null && query != null && text.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    // ---------------------------------------------------------------- changes

    static long newDialog(short type, String name, String description, long flags, long[] members, long[] admins,
                          String links, String accessKey, int language) {
        long me = me();
        if (me == 0)
            return -1;
        synchronized (LOCK) {
            DialogRec rec = new DialogRec();
            rec.id = session.nextDialogId++;
            rec.type = type;
            rec.name = name;
            rec.description = description;
            rec.flags = flags;
            rec.links = links;
            rec.accessKey = accessKey;
            rec.language = language;
            rec.author = me;
            rec.time = System.currentTimeMillis();
            rec.members.put(me, ROLE_ADMIN);
            if (members != null) {
                for (long id : members) {
                    if (users.containsKey(id) && id != me)
                        rec.members.put(id, ROLE_MEMBER);
                }
            }
            if (admins != null) {
                for (long id : admins) {
                    if (users.containsKey(id))
                        rec.members.put(id, ROLE_ADMIN);
                }
            }
            dialogs.put(rec.id, rec);
            save();
            return rec.id;
        }
    }

    static MessageRec post(long localId, long dialogId, String text, long replyTo) {
        return post(me(), localId, dialogId, text, replyTo);
    }

    static MessageRec post(long me, long localId, long dialogId, String text, long replyTo) {
        synchronized (LOCK) {
            DialogRec dialog = dialogs.get(dialogId);
            if (me == 0 || dialog == null || !dialog.members.containsKey(me))
                return null;
            if ((dialog.flags & F_CLOSED) != 0 && dialog.members.get(me) < ROLE_ADMIN)
                return null;
            // a user the signed-in user banned posts nowhere
            if (me != me() && (users.get(me).flags & 1) != 0)
                return null;
            MessageRec rec = new MessageRec();
            rec.id = session.nextMessageId++;
            rec.dialogId = dialogId;
            rec.sendingId = localId;
            rec.author = me;
            rec.text = text;
            rec.replyTo = replyTo;
            rec.time = System.currentTimeMillis();
            rec.flags = ChatMessage.IS_PENDING;
            messages.add(rec);
            dialog.lastRead.put(me, rec.id);
            return rec;
        }
    }

    static UserRec userByLogin(String login) {
        for (UserRec rec : users.values()) {
            if (rec.login.equalsIgnoreCase(login))
                return rec;
        }
        return null;
    }

    /**
     * Another user of the chat server (made on first use) writes to the user with the login in
     * their private chat, made if there is none: the message as the server delivers it.
     */
    static MessageRec deliver(String fromLogin, String toLogin, String text) {
        synchronized (LOCK) {
            UserRec to = userByLogin(toLogin);
            if (to == null)
                return null;
            UserRec from = userByLogin(fromLogin);
            if (from == null) {
                from = new UserRec();
                from.id = session.nextUserId++;
                from.login = fromLogin;
                from.name = fromLogin;
                users.put(from.id, from);
            }
            DialogRec dialog = null;
            for (DialogRec rec : dialogs.values()) {
                if (rec.type == ChatDialog.T_PRIVATE && rec.members.containsKey(from.id) && rec.members.containsKey(to.id))
                    dialog = rec;
            }
            if (dialog == null) {
                dialog = new DialogRec();
                dialog.id = session.nextDialogId++;
                dialog.type = ChatDialog.T_PRIVATE;
                dialog.author = from.id;
                dialog.time = System.currentTimeMillis();
                dialog.members.put(from.id, ROLE_ADMIN);
                dialog.members.put(to.id, ROLE_ADMIN);
                dialogs.put(dialog.id, dialog);
            }
            MessageRec rec = post(from.id, 0, dialog.id, text, 0);
            if (rec == null)
                return null;
            rec.flags &= ~ChatMessage.IS_PENDING;
            save();
            return rec;
        }
    }

    /** The server's user with the login, made on first use (someone who signed up elsewhere). */
    static UserRec userOf(String login) {
        UserRec rec = userByLogin(login);
        if (rec == null) {
            rec = new UserRec();
            rec.id = session.nextUserId++;
            rec.login = login;
            rec.name = login;
            users.put(rec.id, rec);
        }
        return rec;
    }

    /**
     * Another user opens a chat on the server: a group with the members, or a public channel.
     */
    static DialogRec openChat(String ownerLogin, short type, String name, String... memberLogins) {
        synchronized (LOCK) {
            DialogRec rec = new DialogRec();
            rec.id = session.nextDialogId++;
            rec.type = type;
            rec.name = name;
            rec.author = userOf(ownerLogin).id;
            rec.time = System.currentTimeMillis();
            rec.flags = type == ChatDialog.T_CHANNEL ? F_PUBLIC : 0;
            rec.members.put(rec.author, ROLE_ADMIN);
            for (String login : memberLogins)
                rec.members.put(userOf(login).id, ROLE_MEMBER);
            dialogs.put(rec.id, rec);
            save();
            return rec;
        }
    }

    /** A member writes to a chat, as the server delivers it; null when not a member. */
    static MessageRec write(String fromLogin, long dialogId, String text) {
        synchronized (LOCK) {
            MessageRec rec = post(userOf(fromLogin).id, 0, dialogId, text, 0);
            if (rec != null) {
                rec.flags &= ~ChatMessage.IS_PENDING;
                save();
            }
            return rec;
        }
    }
}
