/*
 * Declares a native routine that returns signature bytes for a given timestamp.
 */
package net.syronix.tools;

public class ContactDevSignature {

    public native byte[] getSignature(long timestamp);

}
