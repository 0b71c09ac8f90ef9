/*
 * Adapts an iterator of strings into one of Segment objects, creating a new Segment on each next
 * call. A non-String element throws ClassCastException.
 */
package unnamed;

import java.util.Iterator;

final class StringIteratorWrapper implements Iterator {
    final java.util.Iterator iterator;

    StringIteratorWrapper(java.util.Iterator iterator) {
        this.iterator = iterator;
    }

    public final boolean hasNext() {
        return this.iterator.hasNext();
    }

    public final Object next() {
        return new Segment((String) this.iterator.next());
    }
}
