/*
 * Serializable provider that returns the same object it was built with on every call.
 */
package unnamed;

import java.io.Serializable;
import java.util.Arrays;

final class InstanceSupplier
    implements Serializable, Provider
{
  final Object instance;

  InstanceSupplier(Object instance)
  {
    this.instance = instance;
  }

  @Override
  public final Object get()
  {
    return instance;
  }

  @Override
  public final boolean equals(Object other)
  {
    if ((other instanceof InstanceSupplier)) {
      InstanceSupplier supplier = (InstanceSupplier)other;
      Object value = instance;
      Object otherValue = supplier.instance;
      // Two suppliers are equal when their wrapped objects are the same reference or are equal by
      // equals.
      return (value == otherValue) || (value.equals(otherValue));
    }
    return false;
  }

  @Override
  public final int hashCode()
  {
    // Hashes a one-element array, which gives 31 plus the instance's hash code, so a hash code of
    // 0 gives 31.
    return Arrays.hashCode(new Object[] { instance });
  }

  @Override
  public final String toString()
  {
    return "Suppliers.ofInstance(" + instance + ")";
  }
}
