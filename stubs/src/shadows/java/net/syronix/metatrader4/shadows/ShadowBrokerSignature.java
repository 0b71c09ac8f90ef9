// Stands in for the native library libmt4: request signature of broker services (SHA-256 of the salted body).
package net.syronix.metatrader4.shadows;

import java.security.MessageDigest;

import net.syronix.tools.BrokerSignature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BrokerSignature.class)
public class ShadowBrokerSignature {
    static final byte[] SALT = "terminal-broker-signature".getBytes(java.nio.charset.StandardCharsets.UTF_8);

    @Implementation
    protected byte[] generate(byte[] input) {
        if (input == null) {
            return null;
        }
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(SALT);
            return digest.digest(input);
        } catch (Exception e) {
            return null;
        }
    }
}
