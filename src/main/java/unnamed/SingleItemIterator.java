/*
 * Iterates over exactly one value. hasNext is true until next has returned the value once, and any
 * later next call throws NoSuchElementException. The value may be null.
 */
package unnamed;

import java.util.NoSuchElementException;

final class SingleItemIterator extends ReadOnlyIterator {
    boolean consumed;
    final Object value;

    SingleItemIterator(Object obj) {
        super();
        value = obj;
    }

    public final boolean hasNext() {
        return !consumed;
    }

    public final Object next() {
        if (consumed) {
            throw new NoSuchElementException();
        }
        consumed = true;
        return value;
    }
}
