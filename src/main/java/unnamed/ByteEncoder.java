package unnamed;

import android.util.Base64;

/**
 * Turns binary values into the text form the web services take (Base64, one line).
 */
public final class ByteEncoder {
    private ByteEncoder() {
    }

    public static String encode(byte[] data) {
        // Null gives an empty string. NO_WRAP keeps the output on one line.
        return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
