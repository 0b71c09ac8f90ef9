/*
 * Package-level factory that returns a new primary or secondary TimeSource on each call.
 */
package unnamed;

public abstract class ProviderFactory {
    static TimeSource createPrimary() {
        return new PrimaryTimeSource();
    }

    static TimeSource createSecondary() {
        return new SecondaryTimeSource();
    }
}
