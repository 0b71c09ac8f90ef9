/*
 * List iterator whose cursor sits between the elements at indexes 0 to size-1; subclasses supply
 * get(index), and this class moves the cursor and checks its bounds.
 */
package unnamed;

import java.util.NoSuchElementException;

abstract class IndexedListIterator extends UnmodifiableListIterator {
  private final int size;
  private int position;

  protected IndexedListIterator(int size, int position) {
    Checks.checkPositionIndex(position, size, "index");
    this.size = size;
    this.position = position;
  }

  @Override
  public final boolean hasNext() {
    return position < size;
  }

  @Override
  public final boolean hasPrevious() {
    return position > 0;
  }

  @Override
  public final Object next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    // next returns the element at the cursor and then advances, while previous steps back first:
    // with size 3 and start 3, previous() returns get(2) and leaves the cursor at 2.
    return get(position++);
  }

  @Override
  public final int nextIndex() {
    return position;
  }

  @Override
  public final Object previous() {
    if (!hasPrevious()) {
      throw new NoSuchElementException();
    }
    return get(--position);
  }

  @Override
  public final int previousIndex() {
    return position - 1;
  }

  protected abstract Object get(int index);
}
