/*
 * Holds one shared instance built at class load, whose provider wraps a FeatureFlagsFactory
 * through Providers.ofInstance and Providers.memoize. The static helpers fetch the flags from it,
 * either to read whether they are enabled or to request their snapshot.
 */
package unnamed;

public final class FeatureFlagsHolder implements Provider {

    private static final FeatureFlagsHolder INSTANCE = new FeatureFlagsHolder();
    private final Provider provider;

    public FeatureFlagsHolder() {
        Provider l = Providers.ofInstance(new FeatureFlagsFactory());
        this.provider = Providers.memoize(l);
    }

    /**
     * Forces the shared flags to create their snapshot and always returns true.
     */
    public static boolean ensureInitialized() {
        FeatureFlags flags = INSTANCE.get();
        // The returned snapshot is discarded.
        flags.getSnapshot();
        return true;
    }

    public static boolean isEnabled() {
        FeatureFlags flags = INSTANCE.get();
        return flags.isEnabled();
    }

    @Override
    public final FeatureFlags get() {
        return (FeatureFlags) provider.get();
    }
}
