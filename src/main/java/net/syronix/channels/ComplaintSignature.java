/*
 * Declares a native method producing a byte array from a user id.
 */
package net.syronix.channels;

public class ComplaintSignature {
    public static native byte[] generate(long userId);
}
