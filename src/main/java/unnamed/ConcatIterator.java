/*
 * Joins two iterators into one sequence of Segment objects and drains the first before touching
 * the second. Elements of the first must be Integers and become their decimal text, so 42 gives a
 * Segment of "42". Elements of the second must be Strings and are wrapped unchanged.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class ConcatIterator implements Iterator {
    final Iterator first;
    final Iterator second;

    ConcatIterator(IteratorFactory factory, Iterator first, Iterator second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean hasNext() {
        return (this.first.hasNext()) || (this.second.hasNext());
    }

    @Override
    public final Object next() {
        Segment segment;
        if (this.first.hasNext()) {
            segment = new Segment(((Integer)this.first.next()).toString());
            return segment;
        }
        // Reached only once the first iterator is empty, so the exception fires only when both are
        // exhausted, matching hasNext.
        if (!this.second.hasNext())
            throw new NoSuchElementException();
        segment = new Segment((String)this.second.next());
        return segment;
    }
}
