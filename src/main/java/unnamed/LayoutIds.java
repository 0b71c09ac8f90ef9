/*
 * Holds one layout resource id as a constant set in a static initializer.
 */
package unnamed;

public final class LayoutIds {
    public static final int layoutResId;

    static {
        layoutResId = 2131362178;
    }
}
