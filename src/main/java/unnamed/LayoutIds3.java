/*
 * Holds one int constant, layoutId, as a compile-time value.
 */
package unnamed;

public final class LayoutIds3 {
    public static final int layoutId = 2130968886;
}
