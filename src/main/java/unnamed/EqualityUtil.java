/*
 * Null-tolerant equality: the same reference, including two nulls, is equal; otherwise a non-null
 * a's equals decides.
 */
package unnamed;

public final class EqualityUtil extends EqualityUtilBase {
    public static boolean equal(Object a, Object b) {
        boolean iEq = false;
        if (a == b) {
            iEq = true;
        } else if (a != null) {
            if (a.equals(b)) {
                iEq = true;
            }
        }
        return iEq;
    }
}
