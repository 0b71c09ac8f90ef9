/*
 * Static helpers that turn a ChatDialog into display text: a name, a preview title and a subtitle.
 * getTitle chooses a labelled placeholder from the title message's flag bit and mime value.
 * Otherwise it falls back to the trimmed title text, and for type 3 to the description.
 * getSubtitle shows a member count for types 2 and 3 and otherwise asks the repository.
 */
package unnamed;

import net.syronix.channels.R;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import net.syronix.channels.ChatDialog;

public class ChatTitles {

    public static String getDialogName(ChatDialog chat) {
        // A null dialog and an empty name both give "", never null.
        if (chat == null || TextUtils.isEmpty(chat.name)) {
            return "";
        }
        return chat.name;
    }

    /**
     * A null Resources gives null here, unlike getTitle, which returns "" in that case.
     */
    public static String getFolderTitle(Resources resources) {
        if (resources == null) {
            return null;
        }

        // The localized label is prefixed with a single character built from a fixed code point,
        // then a space.
        return new String(Character.toChars(0x1F4C1)) + " " + resources.getString(R.string.folder);
    }

    public static String getPhotoTitle(Resources resources) {
        if (resources == null) {
            return null;
        }

        return new String(Character.toChars(0x1F4F7)) + " " + resources.getString(R.string.photo);
    }

    public static String getVideoTitle(Resources resources) {
        if (resources == null) {
            return null;
        }

        return new String(Character.toChars(0x1F3A5)) + " " + resources.getString(R.string.video);
    }

    /**
     * The dialog must not be null; only resources is checked.
     */
    public static String getTitle(ChatDialog chat, Resources resources) {
        if (resources == null) {
            return "";
        }

        // flag 8: the title message carries an attachment
        if ((chat.titleMessageFlags & 8) != 0) {
            // titleMime 1 picks the photo label and 2 the video label; any other value gets the
            // folder label.
            if (chat.titleMime == 1) {
                return getPhotoTitle(resources);
            } else if (chat.titleMime == 2) {
                return getVideoTitle(resources);
            }

            return getFolderTitle(resources);
        }

        if (chat.titleMessage != null) {
            // Only reached when the attachment flag is clear; e.g. "  hi " becomes "hi".
            return chat.titleMessage.trim();
        }

        if (chat.type == 3) {
            // Type 3 dialogs without title text show their description as stored.
            return chat.description;
        }

        return "";
    }

    public static String getSubtitle(ChatRepository chatManager, ChatDialog chat, Context context) {
        // dialog types 2 and 3 show the member count
        if ((chat.type == 3 || chat.type == 2) && context != null) {
            // e.g. totalUsers 12 is formatted into the members string as "12"; with a null
            // context, types 2 and 3 fall through to the repository lookup.
            return context.getString(R.string.members, String.valueOf(chat.totalUsers));
        }

        String subtitle = chatManager.getDialogSubtitle(chat.id);

        // Both null and empty subtitles are returned as null.
        if (TextUtils.isEmpty(subtitle)) {
            return null;
        }
        return subtitle;
    }
}
