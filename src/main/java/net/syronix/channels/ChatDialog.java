package net.syronix.channels;

/**
 * Chat snapshot with type codes T_* and bit flags F_*; flags and permissions are tested bit by
 * bit.
 */
public class ChatDialog {
    private static final short CHAT_PERMISSION_FLAG_WRITE = 1;
    private static final short CHAT_PERMISSION_FLAG_MODERATE = 2;
    private static final short CHAT_PERMISSION_FLAG_ADMIN = 4;

    public static final short T_NONE = 0;
    public static final short T_PRIVATE = 1;
    public static final short T_GROUP = 2;
    public static final short T_CHANNEL = 3;

    private static final long F_PUBLIC = 0x2;
    private static final long F_LIMITED = 0x4;
    private static final long F_HIDDEN = 0x8;
    private static final long F_CLOSED = 0x10;
    private static final long F_MUTE = 0x20;
    private static final long F_PRE_SUBSCRIBE = 0x40;

    public final int unreadCount;   // unread messages
    public final long lastAccess;
    public final long author;
    public final long titleUser;
    public final long titleMessageId;
    public final long time;
    public final long id;
    public final long flags;        // F_* flags

    public final String name;
    public final String titleMessage;
    public final String avatar;
    public final byte[] avatarHash;

    public final String description;
    public final String links;
    public final String inviteLink;

    public final int permissions;
    public final short type;        // T_*
    public final int totalUsers;
    public final int language;
    public final int titleMessageFlags;
    public final short titleMime;
    public final short titleType;
    public final long lastSeen;

    public ChatDialog(String name, String titleMessage, long titleMessageId, long titleUser,
                      int titleMessageFlags, short titleType, short titleMime, byte[] avatarHash,
                      String avatar, String description, String links, String inviteLink,
                      long id, long author, long lastAccess, long time, short type,
                      long flags, int unreadCount, int permissions, int totalUsers,
                      long lastSeen, int language
    ) {
        this.name = name;
        this.titleMessage = titleMessage;
        this.titleMessageId = titleMessageId;
        this.titleUser = titleUser;
        this.titleMessageFlags = titleMessageFlags;
        this.titleType = titleType;
        this.titleMime = titleMime;
        this.avatarHash = avatarHash;
        this.avatar = avatar;
        this.description = description;
        this.links = links;
        this.inviteLink = inviteLink;
        this.id = id;
        this.author = author;
        this.lastAccess = lastAccess;
        this.time = time;
        this.type = type;
        this.flags = flags;
        this.unreadCount = unreadCount;
        this.permissions = permissions;
        this.totalUsers = totalUsers;
        this.lastSeen = lastSeen;
        this.language = language;
    }

    public boolean canInviteUser() {
        if (isClosed()) {
            return false;
        }
        // Closed chats block invites before any permission check; admins and moderators then
        // bypass the limited check.
        if (hasPermissionAdmin() || hasPermissionModerator()) {
            return true;
        }
        if (isLimited()) {
            return false;
        } else {
            // Any nonzero permission bit allows invites in an unlimited chat, not only the write
            // bit.
            return permissions > 0;
        }
    }

    public long getId() {
        return id;
    }

    public String getInviteLink() {
        return inviteLink;
    }

    public boolean isUnseen() {
        // Unseen means the last seen message id is below the title message id; ids are assumed to
        // grow over time.
        return lastSeen < titleMessageId;
    }

    public boolean isDescriptionEnable() {
        return this.type == T_CHANNEL || this.type == T_GROUP;
    }

    public boolean isLinksEnable() {
        return this.type == T_CHANNEL || this.type == T_GROUP;
    }

    public boolean isMql5SystemUser() {
        // Compares against one fixed author id.
        return author == 18799;
    }

    public boolean isPreSubscribe() {
        return (flags & F_PRE_SUBSCRIBE) != 0;
    }

    public boolean isMuted() {
        return (flags & F_MUTE) != 0;
    }

    public boolean isClosed() {
        return (flags & F_CLOSED) != 0;
    }

    public boolean isHidden() {
        return (flags & F_HIDDEN) != 0;
    }

    public boolean isChannel() {
        return this.type == T_CHANNEL;
    }

    public boolean isLimited() {
        // Channels always count as limited whatever their flags, so only admins and moderators
        // invite there.
        return (flags & F_LIMITED) != 0 || this.type == T_CHANNEL;
    }

    public boolean isPublic() {
        return (flags & F_PUBLIC) != 0;
    }

    public boolean isGroup() {
        return this.type == T_GROUP;
    }

    public boolean isPrivate() {
        return this.type == T_PRIVATE;
    }

    public boolean hasPermissionWriter() {
        return (permissions & CHAT_PERMISSION_FLAG_WRITE) != 0;
    }

    public boolean hasPermissionAdmin() {
        return (permissions & CHAT_PERMISSION_FLAG_ADMIN) != 0;
    }

    public boolean hasPermissionModerator() {
        return (permissions & CHAT_PERMISSION_FLAG_MODERATE) != 0;
    }
}
