/*
 * An immutable chat user record with permission and role constants, a banned flag bit, and a
 * helper that picks an avatar pair from a fixed table by hashing a name with MD5. Equality and
 * hashing use all five fields.
 */
package net.syronix.channels;

import androidx.annotation.NonNull;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

public class ChatUser {
    public static final int CHAT_PERMISSION_FLAG_WRITE = 1;
    public static final int CHAT_PERMISSION_FLAG_MODERATE = 2;
    public static final int CHAT_PERMISSION_FLAG_ADMIN = 4;

    public static final int CHAT_USER_ROLE_NONE = 0;
    public static final int CHAT_USER_ROLE_INVITED = 1;
    /**
     * Numerically, 3 equals WRITE | MODERATE and 7 equals all three permission bits together.
     */
    public static final int CHAT_USER_ROLE_MODERATOR = 3;
    public static final int CHAT_USER_ROLE_ADMIN = 7;

    public final long id;
    @NonNull public final String login;
    public final String name;
    public final String avatar;
    public final long flags;

    /**
     * Lowest bit of flags, tested by isBanned.
     */
    private static final long F_BANNED = 1;

    /**
     * Created on first use, shared by every call and reset before each digest.
     */
    private static MessageDigest _sDigest;
    /**
     * Each row is a pair of ints that generateAvatar returns as a whole.
     */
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
            {-10323290, -6771762},
    };

    public ChatUser(long aId, @NonNull String aLogin, String aName, String aAvatar, long aFlags) {
        this.id = aId;
        this.login = aLogin;
        this.name = aName;
        this.avatar = aAvatar;
        this.flags = aFlags;
    }

    public static int[] generateAvatar(String name) {
        // generateAvatarId already yields a value from 0 to length - 1, so this modulo leaves the
        // index unchanged.
        return _sColors[generateAvatarId(name) % _sColors.length];
    }

    private static int generateAvatarId(String name) {
        // A null name, and any failure below, including a missing MD5 provider, falls back to row
        // 0.
        if (name == null) {
            return 0;
        }

        try {
            if (_sDigest == null) {
                _sDigest = MessageDigest.getInstance("MD5");
            }

            _sDigest.reset();
            // getBytes uses the platform default charset, so one name can map to a different row
            // where that charset differs.
            _sDigest.update(name.getBytes());
            byte[] digest = _sDigest.digest();
            if (digest != null && digest.length > 0) {
                // Only the first digest byte is used. Java bytes are signed, so adding 128 maps
                // -128..127 onto 0..255 before the modulo; for example, byte 127 gives 255 % 11 =
                // 2 and byte -128 gives 0.
                return (digest[0] + 128) % _sColors.length;
            }
        } catch (NoSuchAlgorithmException | NullPointerException ignored) {
        }

        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChatUser user = (ChatUser) o;
        return id == user.id &&
                flags == user.flags &&
                Objects.equals(login, user.login) &&
                Objects.equals(name, user.name) &&
                Objects.equals(avatar, user.avatar);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, login, name, avatar, flags);
    }

    public boolean isBanned() {
        return ((flags & F_BANNED) != 0);
    }
}
