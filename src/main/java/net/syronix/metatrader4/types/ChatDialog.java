/*
 * Holds one chat dialog's fields, all set once by the constructor, and derives everything else
 * from them. Permission bits and dialog flag bits are tested by small predicates, and
 * canInviteUser combines several of those predicates in a fixed order. The display helpers build
 * list text: lastMessageText reads ChatMessage's flag and mime constants, subTitle falls back to
 * the Mql5Api singleton, and twoLettersTitle builds initials from the name.
 */
package net.syronix.metatrader4.types;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import net.syronix.common.tools.Keep;
import net.syronix.metatrader4.R;
import net.syronix.mql5.Mql5Api;

@Keep
public class ChatDialog
{
	/**
	 * Bits of permissions; canInviteUser also treats any positive permissions value as a grant.
	 */
	private static final short CHAT_PERMISSION_FLAG_WRITE     = 0x01;
	private static final short CHAT_PERMISSION_FLAG_MODERATE  = 0x02;
	private static final short CHAT_PERMISSION_FLAG_ADMIN     = 0x04;

	/**
	 * Bits of flags, each tested by one is* predicate.
	 */
	private static final long F_PUBLIC      = 0x00000002;
	private static final long F_LIMITED     = 0x00000004;
	private static final long F_HIDDEN      = 0x00000008;
	private static final long F_CLOSED      = 0x00000010;
	private static final long F_MUTE        = 0x00000020;

	/**
	 * Values compared against type; channels and groups get links, descriptions and a member-count
	 * subtitle.
	 */
	public static final short T_PRIVATE     = 1;
	public static final short T_GROUP       = 2;
	public static final short T_CHANNEL     = 3;

	public final String name;
	public final String titleMessage;

	public final long titleMessageId;
	public final long titleUser;
	public final int  titleMessageFlags;
	public final short titleType;
	public final short titleMime;

	public final byte[] avatarHash;

	public final String avatar;
	public final String description;
	public final String links;
	public final String url;

	public final long id;
	public final long author;
	public final long lastAccess;

	public final long time;
	public final long flags;

	public final short type;

	public final int unreadCount;

	public final int permissions;
	public final int totalUsers;
	public final long lastSeen;

	/**
	 * chatTime, chatType and members are stored under the names time, type and totalUsers.
	 */
	@Keep
    public ChatDialog(String name, String titleMessage, long titleMessageId, long titleUser, int titleMessageFlags, short titleType, short titleMime, byte[] avatarHash, String avatar, String description, String links, String url, long id, long author, long lastAccess, long chatTime, short chatType, long flags, int unreadCount, int permissions, int members, long lastSeen)
	{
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
		this.url = url;
		this.id = id;
		this.author = author;
		this.lastAccess = lastAccess;
		time = chatTime;
		type = chatType;
		this.flags = flags;
		this.unreadCount = unreadCount;
		this.permissions = permissions;
		totalUsers = members;
		this.lastSeen = lastSeen;
	}

	public boolean hasPermissionWriter()
	{
		return (permissions & CHAT_PERMISSION_FLAG_WRITE) != 0;
	}

	public boolean hasPermissionModerator()
	{
		return (permissions & CHAT_PERMISSION_FLAG_MODERATE) != 0;
	}

	public boolean hasPermissionAdmin()
	{
		return (permissions & CHAT_PERMISSION_FLAG_ADMIN) != 0;
	}

	public boolean isPublic()
	{
		return (flags & F_PUBLIC) != 0;
	}

	public boolean isLimited()
	{
		// A channel counts as limited even when its F_LIMITED bit is clear.
		return (flags & F_LIMITED) != 0 || type == T_CHANNEL;
	}

	public boolean isHidden()
	{
		return (flags & F_HIDDEN) != 0;
	}

	public boolean isClosed()
	{
		return (flags & F_CLOSED) != 0;
	}

	public boolean isMuted()
	{
		return (flags & F_MUTE) != 0;
	}

	/**
	 * The checks run in priority order: closed blocks everyone, admin or moderator then overrides
	 * limited, and otherwise any positive permissions value is enough. For example, permissions
	 * 0x01 on a channel returns false because channels are always limited, while 0x02 on the same
	 * channel returns true.
	 */
	public boolean canInviteUser()
	{
		if (isClosed())
			return false;

		if (hasPermissionAdmin() || hasPermissionModerator())
			return true;

		if (isLimited())
			return false;

		return permissions > 0;
	}

	public boolean isUnseen()
	{
		// True when the last seen message id is below the id of the dialog's latest message.
		return lastSeen < titleMessageId;
	}

	public boolean isMql5SystemUser()
	{
		return author == 0x496F;
	}

	public boolean isLinksEnable()
	{
		return type == T_CHANNEL || type == T_GROUP;
	}

	public boolean isDescriptionEnable()
	{
		return type == T_CHANNEL || type == T_GROUP;
	}

	public String displayText()
	{
		// Never returns null; a null or empty name gives "".
		return !TextUtils.isEmpty(name) ? name : "";
	}

	/**
	 * File messages show an attachment label chosen by titleMime: image, audio, or a generic file
	 * label for any other mime. Text messages show the trimmed text. A null Resources or a null
	 * text gives "".
	 */
	public String lastMessageText(final Resources res)
	{
		if (res == null)
			return "";

		if ((titleMessageFlags & ChatMessage.IS_FILE) != 0) {
			String mime_type;
			if (titleMime == ChatMessage.MIME_IMAGE) {
				mime_type = Mql5Api.imageAttachmentText(res);
			} else if (titleMime == ChatMessage.MIME_AUDIO) {
				mime_type = Mql5Api.audioAttachmentText(res);
			} else {
				mime_type = Mql5Api.fileAttachmentText(res);
			}
			return mime_type;
		} else if (titleMessage != null) {
			return titleMessage.trim();
		} else {
			return "";
		}
	}

	/**
	 * Groups and channels show a member count, but only when a Context is given. Any other case,
	 * including a null context, asks Mql5Api by dialog id. An empty answer becomes null rather
	 * than "".
	 */
	public String subTitle(final Context context)
	{
		if ((type == T_CHANNEL || type == T_GROUP) && context != null) {
			return context.getString(R.string.chat_users_subtitle, String.valueOf(totalUsers));
		} else {
			String sub = Mql5Api.getInstance().chatSubtitle(id);
			return !TextUtils.isEmpty(sub) ? sub : null;
		}
	}

	// Appends the character at pos, keeping a surrogate pair together
	private static String addChar(String str, String builder, int pos) {
		if (pos >= str.length())
			return builder;

		char ch = str.charAt(pos);

		// A high surrogate in the last position has no partner, so it is appended alone.
		if (Character.isHighSurrogate(ch) && (pos + 1) < str.length()) {
			builder += str.substring(pos, pos + 2);
		} else {
			builder += ch;
		}
		return builder;
	}

	public String twoLettersTitle()
	{
		return twoLettersTitle(name);
	}

	/**
	 * Takes the first character plus the character after the first space, so "John Smith" gives
	 * "JS" and "Alice" gives "A". A leading space at index 0 is ignored by the space > 0 test, and
	 * a trailing space adds nothing because addChar stops at the end. A null or empty name gives
	 * "??".
	 */
	public static String twoLettersTitle(String name)
	{
		String title;
		if (!TextUtils.isEmpty(name)) {
			title = "";
			title = addChar(name, title, 0);
			int space = name.indexOf(' ');

			if (space > 0)
				title = addChar(name, title, space + 1);
		} else {
			title = "??";
		}
		return title;
	}
}
