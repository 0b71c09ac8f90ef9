/*
 * Process-wide singleton that wraps a ClickIdentifierFlag in a memoized provider. isEnabled reads
 * that instance's snapshot as a BooleanFlag.
 */
package unnamed;

public final class FeatureFlags implements Provider {
    private static final FeatureFlags instance = new FeatureFlags();

    private final Provider lazyConfig;

    /**
     * Each instance made through this public constructor gets its own memoized provider.
     */
    public FeatureFlags() {
        Provider provider = Providers.ofInstance(new ClickIdentifierFlag());
        this.lazyConfig = Providers.memoize(provider);
    }

    public static boolean isEnabled() {
        return instance.getSnapshot().isEnabled();
    }

    @Override
    public final BooleanFlag getSnapshot() {
        return (BooleanFlag) lazyConfig.getSnapshot();
    }
}
