/*
 * Gives static access to the property module's value, passed through a not-null check.
 */
package unnamed;

public final class PropertyStringSupplier implements DependencyProvider {
  public static String getPropertyValue() {
    return ValueChecks.checkNotNull(PropertyModule.propertyValue());
  }
}
