// Stands in for the native library libchannels: AES encryption of tokens sent to the web services, with one key per key index.
package net.syronix.channels.shadows;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.syronix.channels.CryptUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CryptUtil.class)
public class ShadowCryptUtil {

    /**
     * The AES-128 key of a key index: the first 16 bytes of SHA-256("channels-key-" + index).
     */
    static SecretKeySpec key(int keyIndex) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest(("channels-key-" + keyIndex).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    /**
     * The first dataLen bytes encrypted with AES/ECB/PKCS5Padding; null for bad input.
     */
    @Implementation
    protected byte[] encryptAES(byte[] data, int dataLen, int keyIndex) {
        if (data == null || dataLen < 0 || dataLen > data.length)
            return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(keyIndex));
            return cipher.doFinal(data, 0, dataLen);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
