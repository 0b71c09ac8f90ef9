// Stands in for the native library libmt4: signature of support requests (SHA-256 of the timestamp and device id).
package net.syronix.metatrader4.shadows;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import net.syronix.tools.ContactDevSignature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ContactDevSignature.class)
public class ShadowContactDevSignature {
    @Implementation
    protected byte[] getSignature(long timestamp) {
        try {
            final String device = ShadowTerminalNative.getDeviceID();
            return MessageDigest.getInstance("SHA-256")
                .digest((timestamp + ":" + (device == null ? "" : device)).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }
}
