/*
 * Returns DefaultStringModule.provide() after it has passed through NullChecks.requireNonNull.
 */
package unnamed;

public final class DefaultStringSupplier implements ValueSupplier {
    public static String getDefaultString() {
        return NullChecks.requireNonNull(DefaultStringModule.provide());
    }
}
