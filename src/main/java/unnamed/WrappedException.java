/*
 * Unchecked exception carrying another Throwable as its cause.
 */
package unnamed;

public class WrappedException extends RuntimeException {
  public WrappedException(Throwable throwable) {
    super(throwable);
  }
}
