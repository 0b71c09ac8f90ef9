package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class RoundingUtils {
    private RoundingUtils() {
    }

    /** Rounds half up to the given number of decimals, e.g. 1.234565 at 5 gives 1.23457. */
    public static double round(double value, int digits) {
        // BigDecimal.valueOf throws on NaN and infinity, so they are returned unchanged.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // valueOf rounds the double's shortest decimal text, not its binary value; negative digits
        // count as 0.
        return BigDecimal.valueOf(value).setScale(Math.max(digits, 0), RoundingMode.HALF_UP).doubleValue();
    }

    /** The integer part of log2, e.g. 100 gives 6 and 128 gives 7; 0 and below give -1. */
    public static int log2(int value) {
        return value <= 0 ? -1 : 31 - Integer.numberOfLeadingZeros(value);
    }
}
