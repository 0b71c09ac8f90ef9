package unnamed;

import android.content.Context;

import java.security.SecureRandom;

/**
 * Makes a new visitor id: a random positive long, in decimal.
 */
public class UniqGenerator {
    private static final SecureRandom random = new SecureRandom();

    public String generate(Context context) {
        long value;
        do {
            // Masking the sign bit gives 0 to Long.MAX_VALUE. Zero is drawn again, since
            // UniqValidator rejects it.
            value = random.nextLong() & Long.MAX_VALUE;
        } while (value == 0);
        return Long.toString(value);
    }
}
