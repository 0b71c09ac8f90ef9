/*
 * Represents a chat participant with immutable id, login, name and avatar, and derives display
 * details from them. Display text prefers the name and falls back to the login. twoLettersTitle
 * builds initials, and generateAvatar maps any string to one of eleven fixed colour pairs through
 * an MD5 hash.
 */
package net.syronix.metatrader4.types;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.syronix.common.tools.Keep;

@Keep
public class ChatUser {

    public static final int CHAT_USER_ROLE_NONE = 0;
    public static final int CHAT_USER_ROLE_INVITED = 1;
    public static final int CHAT_USER_ROLE_MODERATOR = 3;
    public static final int CHAT_USER_ROLE_ADMIN = 7;

    public static final int CHAT_PERMISSION_FLAG_WRITE = 1;
    public static final int CHAT_PERMISSION_FLAG_MODERATE = 2;
    public static final int CHAT_PERMISSION_FLAG_ADMIN = 4;

    private static final int[][] _sColors = {
            {-1273801, -408524},
            {-1484027, -876526},
            {-2337945, -1931937},
            {-5046179, -690570},
            {-7229909, -4203431},
            {-14578382, -9714854},
            {-13397558, -10702107},
            {-9921808, -6959621},
            {-14458202, -10314018},
            {-8308572, -4881715},
            {-10323290, -6771762}
    };

    /**
     * Created lazily and reused; reset before each use clears leftover state.
     */
    private static MessageDigest _sDigest;

    public final long id;
    public final String login;
    public final String name;
    public final String avatar;

    @Keep
    public ChatUser(long id, String login, String name, String avatar) {
        this.id = id;
        this.login = login;
        this.name = name;
        this.avatar = avatar;
    }

    /**
     * Appends the character of name at ptr to str. It takes two chars when a high surrogate has a
     * following char, so a supplementary character is not split. A ptr at or past the end leaves
     * str unchanged.
     */
    private String addChar (String str, int ptr) {
        if (ptr < name.length()) {
            char hiChar = name.charAt(ptr);
            if ((ptr + 1) < name.length() && Character.isHighSurrogate(hiChar)) {
                str += name.substring(ptr, ptr + 2);
            } else {
                str += hiChar;
            }
        }
        return str;
    }

    public static int[] generateAvatar(String s) {
        int id = generateAvatarId(s);
        return _sColors[id % _sColors.length];
    }

    /**
     * The first digest byte runs from -128 to 127, so adding 128 gives 0 to 255 before the modulo.
     * For example, a first byte of 5 gives 133 % 11 = 1. Null input or a failed digest gives 0.
     */
    private static int generateAvatarId(String s) {
        if (s != null) {
            try {
                if (_sDigest == null) {
                    _sDigest = MessageDigest.getInstance("MD5");
                }
                _sDigest.reset();
                _sDigest.update(s.getBytes());
                byte[] md5 = _sDigest.digest();
                if (md5.length > 0) {
                    return (md5[0] + 128) % _sColors.length;
                }
            } catch (NoSuchAlgorithmException | NullPointerException ignored) {
            }
        }
        return 0;
    }

    public String displayText() {
        return !TextUtils.isEmpty(name) ? name : login;
    }

    @Override
    public String toString() {
        return displayText();
    }

    /**
     * "John Smith" gives "JS" and "John" gives "J". The second letter is taken only after a space
     * found past index 0. An empty or null name gives "??".
     */
    public String twoLettersTitle() {
        String result = "??";
        if (!TextUtils.isEmpty(name)) {
            int ptr, i = 0;
            result = "";
            result = addChar(result, i);
            ptr = name.indexOf(' ');
            if (ptr > 0) {
                ptr++;
                result = addChar(result, ptr);
            }
        }
        return result;
    }
}
