/*
 * Immutable hash set. Elements are kept in an array used for iteration, copying and the list view,
 * and the same elements sit in a lookup table probed linearly. The hash code is computed ahead of
 * time and passed in.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;

final class RegularImmutableSet extends ImmutableSet {

    private static final Object[] EMPTY_ARRAY = new Object[0];
    /**
     * The empty set has a zero-length table, so contains returns false without hashing.
     */
    static final RegularImmutableSet EMPTY = new RegularImmutableSet(EMPTY_ARRAY, 0, EMPTY_ARRAY, 0, 0);
    final transient Object[] elements;
    private final transient int hashCodeValue;
    final transient Object[] table;
    private final transient int tableMask;
    private final transient int size;

    RegularImmutableSet(@NonNull Object[] elements, int hashCodeValue, @NonNull Object[] table, int tableMask, int size) {
        this.elements = elements;
        this.hashCodeValue = hashCodeValue;
        this.table = table;
        this.tableMask = tableMask;
        this.size = size;
    }

    @Override
    public final boolean contains(@Nullable Object object) {
        Object[] objects = this.table;
        // Null is never a member.
        if (object == null) {
            return false;
        } else if (objects.length == 0) {
            return false;
        } else {
            int hash = HashUtil.mixHash(object.hashCode());

            int index;
            while (true) {
                // For example, with mask 7 and mixed hash 13 the probe starts at slot 5; on a
                // mismatch the hash becomes 14, so slot 6 is next.
                index = this.tableMask & hash;
                Object candidate = objects[index];
                // An empty slot ends the probe. The table must therefore keep at least one null
                // slot, or a lookup for an absent element would never stop.
                if (candidate == null) {
                    return false;
                }
                if (candidate.equals(object)) {
                    break;
                }

                int i = hash + 1;
                hash = i;
            }

            return true;
        }
    }

    @Override
    final int copyIntoArray(@NonNull Object[] output, int offset) {
        // Copies the first size elements to output from offset and returns the index just after
        // them.
        System.arraycopy(this.elements, 0, output, offset, this.size);
        return offset + this.size;
    }

    @Override
    final int elementCount() {
        return this.size;
    }

    @Override
    final int getOffset() {
        return 0;
    }

    @Override
    public final int hashCode() {
        return this.hashCodeValue;
    }

    @Override
    @NonNull
    final Object[] internalArray() {
        return this.elements;
    }

    @Override
    @NonNull
    public final Iterator iterator() {
        // Iteration goes through the list view, so elements come back in array order.
        return asList().listIterator(0);
    }

    @Override
    @NonNull
    public final ReadOnlyIterator createIterator() {
        return asList().listIterator(0);
    }

    @Override
    @NonNull
    final ImmutableListBase createAsList() {
        return ImmutableListBase.fromArray(this.elements, this.size);
    }

    @Override
    final boolean isHashCodeFast() {
        return true;
    }

    @Override
    public final int size() {
        return this.size;
    }
}
