/*
 * Runtime exception whose fixed message reports missing required fields without naming which ones.
 */
package unnamed;

public final class MissingFieldsException
        extends RuntimeException {
    public MissingFieldsException(LiteMessage message) {
        super("Message was missing required fields.  (Lite runtime could not determine which fields were missing).");
    }
}
