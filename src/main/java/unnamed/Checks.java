/*
 * Static argument checks: the null and builder checks defer to Dagger's Preconditions, while the
 * index and range checks throw IndexOutOfBoundsException with a message that states the allowed
 * bounds.
 */
package unnamed;

import dagger.internal.Preconditions;

/**
 * Argument checks used by the component and by the collection and encoding helpers.
 */
public final class Checks {
    /**
     * The private constructor keeps the class a holder of static methods only.
     */
    private Checks() {
    }

    public static <T> T checkNotNull(T reference) {
        return Preconditions.checkNotNull(reference);
    }

    /** Fails when a required builder argument was never set. */
    public static <T> void checkBound(T requirement, Class<T> clazz) {
        Preconditions.checkBuilderRequirement(requirement, clazz);
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * An element index must point at an existing element, in [0, size): for size 3, index 2 passes
     * and 3 throws; size 0 rejects every index.
     */
    public static int checkElementIndex(int index, int size, String desc) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(desc + " (" + index + ") must be in [0, " + size + ")");
        }
        return index;
    }

    /**
     * A position index may also equal size, as an insertion point does: for size 3, index 3 passes
     * and 4 throws.
     */
    public static int checkPositionIndex(int index, int size, String desc) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(desc + " (" + index + ") must be in [0, " + size + "]");
        }
        return index;
    }

    public static void checkPositionIndexes(int start, int end, int size) {
        // Checks a range [start, end) with 0 ≤ start ≤ end ≤ size; an empty range such as [2, 2)
        // passes.
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException("[" + start + ", " + end + ") must be within [0, " + size + "]");
        }
    }

    public static void checkRange(int start, int end, int size) {
        checkPositionIndexes(start, end, size);
    }
}
