/*
 * Declares native calls that store and fetch avatar bytes keyed by id.
 */
package net.syronix.channels;

public class NativeAvatar {
    public static native boolean setAvatar(final long id, byte[] data);
    public static native int getAvatar(final long id, byte[] hash, boolean large, byte[] data);
}
