/*
 * Supplies ChatClassNames.getClassName(), checked as non-null by ProvidesChecks.
 */
package unnamed;

public final class ServiceNameProvider implements ProviderFactory {

  public static String provide() {
    return ProvidesChecks.checkNotNullFromProvides(ChatClassNames.getClassName());
  }

}
