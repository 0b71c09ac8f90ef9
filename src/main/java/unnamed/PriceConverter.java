/*
 * Divides the raw value by 100 and rounds to four places; for example, 123456 gives 1234.56.
 */
package unnamed;

public final class PriceConverter {

    public static double toPrice(long raw) {
        return RoundingUtils.round(raw / 100.0d, 4);
    }
}
