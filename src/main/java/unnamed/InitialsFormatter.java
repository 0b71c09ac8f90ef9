/*
 * Formats chat users for display. It builds initials from the first character of the name and of
 * the word after its first space. It also gives a display name that falls back to the login, and a
 * number and a string resource for each role.
 */
package unnamed;

import net.syronix.channels.R;

import android.text.TextUtils;

import net.syronix.channels.ChatUser;

public class InitialsFormatter {
    /**
     * "Ann Lee" gives "AL" and "Ann" gives "A". A trailing space adds nothing, because appendChar
     * checks the bounds. A space at index 0 is not used as the word break.
     */
    public static String initials(ChatUser user) {
        if (user == null || TextUtils.isEmpty(user.name)) {
            return "??";
        }

        String initials = appendChar(user, "", 0);
        int index = user.name.indexOf(' ');
        if (index > 0) {
            index++;
            initials = appendChar(user, initials, index);
        }

        return initials;
    }

    /** The initials of a chat name, as for a user's name. */
    public static String initials(String name) {
        // Wraps the name in a ChatUser, so a null or empty name gives "??".
        return initials(new ChatUser(0, "", name, null, 0));
    }

    public static int roleRank(ChatUserItem item) {
        switch (item.getRole()) {
            case ADMIN:
                return 7;

            case MODERATOR:
                return 3;

            case WRITER:
                return 1;

            default:
                return 0;
        }
    }

    public static int roleLabelRes(ChatUserItem.ChatUserSortMode role) {
        switch (role) {
            case ADMIN:
                return R.string.role_admin;

            case MODERATOR:
                return R.string.role_moderator;

            case WRITER:
                return R.string.role_writer;

            default:
                return R.string.role_other;
        }
    }

    /**
     * A null or empty name falls back to the login.
     */
    public static String displayName(ChatUser user) {
        if (user == null) {
            return "?";
        }

        if (!TextUtils.isEmpty(user.name)) {
            return user.name;
        }

        return user.login;
    }

    /**
     * Takes one char, or two when the char opens a surrogate pair, so emoji and other characters
     * outside the basic plane stay whole. An index past the end leaves the initials unchanged.
     */
    private static String appendChar(ChatUser user, String initials, int index) {
        if (index < user.name.length()) {
            char ch = user.name.charAt(index);
            boolean multibyte = (index + 1) < user.name.length() && Character.isHighSurrogate(ch);
            if (!multibyte) {
                initials += ch;
            } else {
                // Surrogate pair: take both chars
                initials += user.name.substring(index, index + 2);
            }
        }

        return initials;
    }
}
