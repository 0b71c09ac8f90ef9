package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the indices from 0 until the length of the underlying text, returning each index as text.
 */
final class StringIndexIterator implements Iterator {
    final Segment owner;

    private int position;

    StringIndexIterator(Segment owner) {
        this.owner = owner;
        this.position = 0;
    }

    @Override
    public final boolean hasNext() {
        // The length is read on each call, so a text change during iteration alters the range.
        return this.position < Segment.getText(this.owner).length();
    }

    @Override
    public final Object next() {
        int position = this.position;
        if (position >= Segment.getText(this.owner).length()) {
            throw new NoSuchElementException();
        } else {
            // Yields the index as text, e.g. for "abc" the values "0", "1", "2".
            String indexText = String.valueOf(position);
            ++this.position;

            return new Segment(indexText);
        }
    }
}
