/*
 * Unchecked exception built from either a message or a wrapped cause.
 */
package unnamed;

public final class TRuntimeException extends RuntimeException {
  public TRuntimeException(String message) {
    super(message);
  }

  public TRuntimeException(Throwable throwable) {
    super(throwable);
  }
}
