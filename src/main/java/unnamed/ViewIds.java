/*
 * Holds a single int view id, set once in a static initializer.
 */
package unnamed;

public final class ViewIds {
    public static final int VIEW_ID;

    static {
        VIEW_ID = 2131362630;
    }
}
