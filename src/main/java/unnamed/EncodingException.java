/*
 * Unchecked failure for encoding, for example a second value written to one context. It can
 * optionally wrap a cause.
 */
package unnamed;

public final class EncodingException extends RuntimeException {
    public EncodingException(String message) {
        super(message);
    }

    public EncodingException(String message, Exception e) {
        super(message, e);
    }
}
