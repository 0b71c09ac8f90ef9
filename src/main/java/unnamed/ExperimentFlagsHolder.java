/*
 * Holds one shared instance, created in the static block, whose provider wraps an
 * ExperimentFlagsFactory through Providers.ofInstance and Providers.memoize. isEnabled fetches the
 * flags from it and returns their checked state.
 */
package unnamed;

public final class ExperimentFlagsHolder implements Provider {
    private static final ExperimentFlagsHolder INSTANCE;
    private final Provider provider;

    public ExperimentFlagsHolder() {
        Provider l = Providers.ofInstance(new ExperimentFlagsFactory());
        this.provider = Providers.memoize(l);
    }

    public static boolean isEnabled() {
        ExperimentFlags flags = INSTANCE.get();
        return flags.isChecked();
    }

    @Override
    public final ExperimentFlags get() {
        return (ExperimentFlags) this.provider.get();
    }

    static {
        ExperimentFlagsHolder holder = new ExperimentFlagsHolder();
        INSTANCE = holder;
    }
}
