/*
 * Holds one chat message, with every field final except fileHash. Bit predicates read flags, and
 * displayText turns service subtypes into localized sentences using the owning ChatDialog. For
 * file and image messages, fileDownload derives a local file name from the content hash and the
 * payload's extension. isDownloaded then compares that file with the size the server reported.
 */
package net.syronix.metatrader4.types;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import net.syronix.common.tools.Keep;
import net.syronix.metatrader4.R;

import unnamed.FileAttachment;

@Keep
public class ChatMessage
{
	/**
	 * Bits of flags; hasAttach, isImage, isFile, isPending, isError and isService each test one or
	 * two of them.
	 */
	public static final int TRIMMED = 0x00000001;
	public static final int TRIMMED_BY_SENDER = 0x00000002;
	public static final int HAS_ATTACHMENT = 0x00000004;
	public static final int IS_FILE = 0x00000008;
	public static final int IS_PENDING = 0x00000010;
	public static final int IS_HIDDEN = 0x00000020;
	public static final int IS_SERVICE = 0x00000040;
	public static final int IS_IMAGE = 0x00000080;
	public static final int NOT_SENT = 0x00000100;

	/**
	 * Values of subType chosen by displayText; any value not listed falls through to the caller's
	 * default text.
	 */
	public static final short SUBTYPE_USER_ADD = 1;
	public static final short SUBTYPE_USER_REMOVE = 2;
	public static final short SUBTYPE_IS_PUBLIC = 3;
	public static final short SUBTYPE_IS_LIMITED = 4;
	public static final short SUBTYPE_IS_CLOSED = 5;
	public static final short SUBTYPE_NAME = 6;
	public static final short SUBTYPE_CREATE = 7;

	public static final short SUBTYPE_USER_SUICIDE = (short) 0x00FB;
	public static final short SUBTYPE_LOADER = (short) 0x00FC;
	public static final short SUBTYPE_NO_PUBLIC = (short) 0x00FD;
	public static final short SUBTYPE_NO_LIMITED = (short) 0x00FE;
	public static final short SUBTYPE_REOPEN = (short) 0x00FF;

	public static final short MIME_NONE = 0;
	public static final short MIME_IMAGE = 1;
	public static final short MIME_AUDIO = 2;
	public static final short MIME_VIDEO = 2;

	public final long id;
	public final long author;
	public final long time;
	public final String payload;
	public final int flags;
	public final int fileSize;
	public byte[] fileHash;
	public final short subType;
	public final short mineInt;

	@Keep
    public ChatMessage(long msgId, long msgFromId, String tar, long msgTime, int msgFlags, int attachSize, byte[] attachHash, short msgSubtype, short mime)
	{
		id = msgId;
		author = msgFromId;
		time = msgTime;
		payload = tar;
		flags = msgFlags;
		fileSize = attachSize;
		fileHash = attachHash;
		subType = msgSubtype;
		mineInt = mime;
	}

	public final boolean hasAttach()
	{
		// True if either the attachment bit or the file bit is set.
		return (flags & (HAS_ATTACHMENT | IS_FILE)) != 0;
	}

	/**
	 * A file that exists but whose size differs from serverSize, such as a partial download,
	 * counts as not downloaded.
	 */
	public static boolean isDownloaded(FileAttachment file, long serverSize)
	{
		return !(file == null) && file.exists() && file.size() == serverSize;
	}

	public boolean isDownloaded(Context ctx)
	{
		return isDownloaded(fileDownload(ctx), fileSize);
	}

	/**
	 * Uppercase hex with two characters per byte, so {0x0A, 0xFF} gives "0AFF"; null gives "".
	 */
	private static String byteArrayToHex(byte[] a)
	{
		if (a == null) {
			return "";
		}
		char[] tar = new char[a.length * 2];
		for (int i = 0; i < a.length; i++) {
			int v = a[i] & 0xFF;
			tar[i * 2] = "0123456789ABCDEF".charAt(v >>> 4);
			tar[i * 2 + 1] = "0123456789ABCDEF".charAt(v & 0xF);
		}
		return new String(tar);
	}

	@Override
	public String toString()
	{
		return payload;
	}

	/**
	 * name and def are the format arguments; setName is the dialog's display name, or "" without a
	 * dialog. Channel dialogs get their own wording for remove, closed, rename, create and reopen.
	 * The dialog values are read before the null-Resources check, which returns "".
	 */
	public static String displayText(final Resources res, final String def, final String name, final short subType, final ChatDialog dialog)
	{
		boolean isCh = (dialog != null) && (dialog.type == ChatDialog.T_CHANNEL);
		final String setName = dialog != null ? dialog.displayText() : "";

		if (res == null)
			return "";

		switch (subType) {
			case SUBTYPE_USER_ADD:
				return res.getString(R.string.chat_system_invite, name, def);
			case SUBTYPE_USER_REMOVE:
				if (isCh) {
					return res.getString(R.string.chat_system_remove_channel, setName, def);
				} else {
					return res.getString(R.string.chat_system_remove, name, def);
				}
			case SUBTYPE_IS_PUBLIC:
				return res.getString(R.string.chat_system_mk_public, setName);
			case SUBTYPE_IS_CLOSED:
				if (isCh) {
					return res.getString(R.string.chat_system_closed_channel);
				} else {
					return res.getString(R.string.chat_system_closed, name);
				}
			case SUBTYPE_IS_LIMITED:
				return res.getString(R.string.chat_system_mk_limited, name);
			case SUBTYPE_NAME:
				if (isCh) {
					return res.getString(R.string.chat_system_rename_channel, def);
				} else {
					return res.getString(R.string.chat_system_rename, name, def);
				}
			case SUBTYPE_CREATE:
				if (isCh) {
					return res.getString(R.string.chat_system_created_channel, def);
				} else {
					return res.getString(R.string.chat_system_created, name, def);
				}
			case SUBTYPE_NO_LIMITED:
				return res.getString(R.string.chat_system_mk_unlimited, name);
			case SUBTYPE_NO_PUBLIC:
				return res.getString(R.string.chat_system_mk_private, setName);
			case SUBTYPE_REOPEN:
				if (isCh) {
					return res.getString(R.string.chat_system_reopen_channel);
				} else {
					return res.getString(R.string.chat_system_reopen, name);
				}
			case SUBTYPE_USER_SUICIDE:
				return res.getString(R.string.chat_system_suicide, name);
			default:
				// Unknown subtypes, including ordinary messages, show def unchanged.
				return def;
		}
	}

	public FileAttachment fileDownload(Context ctx)
	{
		// Only file or image messages map to a local file; zero size or a negative id also gives
		// null.
		if ((!isFile()) && (!isImage()))
			return null;
		if ((fileSize == 0) || (id < 0))
			return null;
		String extention = payload;
		if (!TextUtils.isEmpty(extention)) {
			// Only a dot after position 0 splits off an extension, so "report.pdf" gives ".pdf".
			// "photo" or ".cfg" keep the whole payload as the suffix.
			int dot = extention.lastIndexOf(".");
			if (dot > 0)
				extention = extention.substring(dot);
		}

		String fileName = byteArrayToHex(fileHash) + extention;
		// An existing file in the "MQL5" location is reused; otherwise one is created under
		// "chat_attaches".
		FileAttachment file = FileAttachment.find(fileName, "MQL5");
		if (file == null)
			file = FileAttachment.create(ctx, fileName, "chat_attaches");
		return file;
	}

	public final boolean isImage()
	{
		return (flags & IS_IMAGE) != 0;
	}

	public final boolean isFile()
	{
		return (flags & IS_FILE) != 0;
	}

	public final boolean isPending()
	{
		return (flags & IS_PENDING) != 0;
	}

	public final boolean isError()
	{
		return (flags & NOT_SENT) != 0;
	}

	public final boolean isService()
	{
		return (flags & IS_SERVICE) != 0;
	}
}
