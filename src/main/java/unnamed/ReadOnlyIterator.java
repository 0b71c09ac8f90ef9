package unnamed;

import java.util.Iterator;

/**
 * An {@link Iterator} which does not support {@link #remove()}.
 */
public abstract class ReadOnlyIterator implements Iterator {
  /**
   * An {@link UnsupportedOperationException} is always thrown because this iterator is read only.
   */
  @Deprecated
  @Override
  public final void remove() {
    // Always throws, so callers can never modify the collection.
    throw new UnsupportedOperationException();
  }

  protected ReadOnlyIterator() {
  }
}
