// Stands in for the native library libchannels: the signature sent with a complaint, SHA-256 of the user id with the app's key.
package net.syronix.channels.shadows;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.syronix.channels.ComplaintSignature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ComplaintSignature.class)
public class ShadowComplaintSignature {
    static final String KEY = "channels-complaint";

    @Implementation
    protected static byte[] generate(long userId) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(KEY.getBytes(StandardCharsets.UTF_8));
            digest.update(Long.toString(userId).getBytes(StandardCharsets.UTF_8));
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
