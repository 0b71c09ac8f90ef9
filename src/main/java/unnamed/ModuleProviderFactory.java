/*
 * Factory that resolves a TimeSource from its provider on each get and passes it to
 * TimeModule.provide, returning the resulting TimeConfig.
 */
package unnamed;

public final class ModuleProviderFactory implements Factory<TimeConfig> {
  private final DependencyProvider<TimeSource> contextProvider;

  public ModuleProviderFactory(DependencyProvider<TimeSource> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TimeConfig get() {
    return provideValue(contextProvider.get());
  }

  public static TimeConfig provideValue(TimeSource context) {
    // The result goes through NullChecks.checkNotNull, with a message stating that a null result
    // is not allowed.
    return NullChecks.checkNotNull(TimeModule.provide(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ModuleProviderFactory create(DependencyProvider<TimeSource> contextProvider) {
    return new ModuleProviderFactory(contextProvider);
  }
}
