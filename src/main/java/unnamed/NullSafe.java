/*
 * Equality where identical references, including two nulls, are equal and a null first argument
 * never equals a non-null one.
 */
package unnamed;

public final class NullSafe {

    public static boolean equalsNullSafe(Object obj1, Object obj2) {
        boolean equal = true;
        if (obj1 != obj2) {
            if (obj1 != null) {
                equal = obj1.equals(obj2);
            } else {
                equal = false;
            }
        }

        return equal;
    }
}
