package unnamed;

import android.util.Base64;

/**
 * Decodes Base64 text; text that is not Base64 gives null.
 */
public class Base64Decoder {
    public byte[] decode(String text) {
        // Null text gives null, the same as malformed text.
        if (text == null)
            return null;
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
