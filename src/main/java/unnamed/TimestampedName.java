/*
 * Extends NamedParams with a timestamp set at construction and exposed only through its getter.
 */
package unnamed;

public class TimestampedName extends NamedParams {
    private long timestamp;

    public TimestampedName(String s, long t) {
        super(s);
        timestamp = t;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
