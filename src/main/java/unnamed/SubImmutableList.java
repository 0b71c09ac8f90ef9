/*
 * Read-only window of length elements starting offset positions into another ImmutableListBase,
 * sharing its backing array. Indices are checked against the window length and then shifted by
 * offset. With offset 2 and length 3, get(0) reads delegate element 2 and get(3) fails the check.
 */
package unnamed;

final class SubImmutableList
        extends ImmutableListBase {
    final ImmutableListBase delegate;
    final transient int offset;
    final transient int length;

    SubImmutableList(
            final ImmutableListBase delegate,
            final int offset,
            final int length) {
        this.delegate = delegate;
        this.offset = offset;
        this.length = length;
    }

    @Override
    final int getBackingEnd() {
        // Computed from the delegate's start, so offsets add up through nesting: delegate start 5,
        // offset 2 and length 3 give start 7 and end 10.
        return this.delegate.getBackingStart() + this.offset + this.length;
    }

    @Override
    public final Object get(final int n) {
        Checks.checkElementIndex(n, this.length, "index");
        return this.delegate.get(n + this.offset);
    }

    @Override
    final int getBackingStart() {
        return this.delegate.getBackingStart() + this.offset;
    }

    @Override
    final Object[] getBackingArray() {
        return this.delegate.getBackingArray();
    }

    @Override
    public final ImmutableListBase subList(final int n, final int n2) {
        Checks.checkPositionIndexes(n, n2, this.length);
        // Bounds are checked against this window, then shifted and handed to the delegate. With
        // offset 2, subList(1, 3) asks the delegate for 3 to 5 instead of wrapping this window
        // again.
        return this.delegate.subList(n + this.offset, n2 + this.offset);
    }

    @Override
    public final int size() {
        return this.length;
    }
}
