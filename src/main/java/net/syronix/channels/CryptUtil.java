/*
 * Wraps a native AES routine, which gets a string's bytes in the platform default charset plus a
 * key index, and produces lowercase hex SHA-256 digests.
 */
package net.syronix.channels;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptUtil {
    public native byte[] encryptAES(byte[] data, int dataLen, int keyIndex);

    static public byte[] encryptString(String data, int keyIndex)
    {
        CryptUtil crypt = new CryptUtil();
        byte[] bytes = data.getBytes();
        byte[] encoded = crypt.encryptAES(bytes, bytes.length, keyIndex);
        return encoded != null ? encoded : null;
    }

    static public String sha256Hex(byte[]... data)
    {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The arrays are hashed as one stream, so the bytes of "ab" and "c" give the same
            // digest as "a" and "bc".
            for (int i = 0, size = data.length; i < size; ++i)
                digest.update(data[i]);
            return toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    static public String toHex(byte[] data)
    {
        StringBuilder strBuilder = new StringBuilder();
        for (byte b : data)
            strBuilder.append(String.format("%02x", b & 0xff));
        return strBuilder.toString();
    }
}
