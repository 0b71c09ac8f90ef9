/*
 * Immutable set holding exactly one non-null element. Membership, hash code and string form all
 * defer to that element, and each iterator walks just it.
 */
package unnamed;

import java.util.Iterator;

final class SingleElementSet extends BaseImmutableSet {
    final transient Object element;

    SingleElementSet(Object object) {
        // Calling getClass on null throws NullPointerException, so a null element is refused here.
        object.getClass();
        this.element = object;
    }

    @Override
    public final boolean contains(Object object) {
        return this.element.equals(object);
    }

    @Override
    final int copyInto(Object[] objArr, int i) {
        // Writes at offset i and returns the index after the element written.
        objArr[i] = this.element;
        return i + 1;
    }

    @Override
    public final int hashCode() {
        // Equals the element's hash, matching the Set rule that a set's hash is the sum of its
        // elements' hashes.
        return this.element.hashCode();
    }

    @Override
    public final Iterator iterator() {
        return new SingleItemIterator(this.element);
    }

    @Override
    public final ReadOnlyIterator createIterator() {
        return new SingleItemIterator(this.element);
    }

    @Override
    public final int size() {
        return 1;
    }

    @Override
    public final String toString() {
        // Prints the element in brackets; an element printing as x gives "[x]".
        return "[" + this.element.toString() + "]";
    }
}
