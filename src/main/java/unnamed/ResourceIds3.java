/*
 * Holds one public static final int view id constant.
 */
package unnamed;

/**
 * Application ids
 */
public final class ResourceIds3 {
    public static final int viewId = 0x7f0a0554;
}
