/*
 * Holds one int constant, viewId, as a compile-time value.
 */
package unnamed;

public final class ViewIds2 {
    public static final int viewId = 2131363157;
}
