package unnamed;

/**
 * Holds a fixed resource id.
 */
public final class ResourceIds4 {
    public static final int resId;

    static {
        resId = 2131951894;
    }
}
