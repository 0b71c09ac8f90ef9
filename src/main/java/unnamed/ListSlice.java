/*
 * Index-based iterator over an ImmutableListBase. The source's size and the given size go to
 * IndexedListIterator, and each item is fetched with source.get.
 */
package unnamed;

final class ListSlice extends IndexedListIterator {

    private final ImmutableListBase source;

    ListSlice(ImmutableListBase source, int size) {
        super(source.size(), size);
        this.source = source;
    }

    @Override
    protected final Object getItem(final int index) {
        return source.get(index);
    }
}
