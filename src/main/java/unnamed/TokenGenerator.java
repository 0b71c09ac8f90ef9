/*
 * Produces a random token from 16 bytes of a shared SecureRandom, Base64-encoded with the URL-safe
 * alphabet and without padding or line breaks. The 128 bits give 22 characters.
 */
package unnamed;

import android.util.Base64;

import java.security.SecureRandom;

public final class TokenGenerator {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generateToken() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return Base64.encodeToString(
                bytes,
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING
        );
    }
}
