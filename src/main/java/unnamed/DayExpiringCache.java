/*
 * Passes the given name and the fixed value 86400000L, which equals 24 × 60 × 60 × 1000, to
 * TimestampedName.
 */
package unnamed;

public class DayExpiringCache extends TimestampedName {
    public DayExpiringCache(final String name) {
        super(name, 86400000L);
    }
}
