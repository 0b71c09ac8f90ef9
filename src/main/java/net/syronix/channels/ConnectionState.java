/*
 * Exposes a native integer state through one static method.
 */
package net.syronix.channels;

public class ConnectionState {
    public static native int getState();
}
