/*
 * Immutable pair of a numeric id and an address string.
 */
package net.syronix.metatrader4.types;

public class MailAddress {
    public final long   id;
    public final String address;

    public MailAddress(long i, String a) {
        id = i;
        address = a;
    }
}
