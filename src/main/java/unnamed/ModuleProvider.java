/*
 * Factory that supplies a TimeSource from ProviderFactory.createSecondary and rejects null through
 * Preconditions. Its single shared instance is created by the nested Holder class when getInstance
 * is first called.
 */
package unnamed;

public final class ModuleProvider implements Factory<TimeSource> {

    public static ModuleProvider getInstance() {
        return Holder.INSTANCE;
    }

    public static TimeSource provideNonNull() {
        return Preconditions.checkNotNull(ProviderFactory.createSecondary(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public TimeSource get() {
        return provideNonNull();
    }

    private static final class Holder {
        private static final ModuleProvider INSTANCE = new ModuleProvider();
    }
}
