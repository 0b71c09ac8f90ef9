/*
 * Singleton factory created lazily through the holder idiom. get delegates to
 * DependencyModule.provideDependency and fails through NullChecks.checkNotNull with a fixed
 * message if that returns null.
 */
package unnamed;

public final class ModuleDependencyFactory implements ValueFactory<ModuleDependency> {
  private static final class InstanceHolder {
    private static final ModuleDependencyFactory INSTANCE = new ModuleDependencyFactory();
  }

  public static ModuleDependencyFactory getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static ModuleDependency provideDependency() {
    return NullChecks.checkNotNull(
        DependencyModule.provideDependency(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ModuleDependency get() {
    return provideDependency();
  }
}
