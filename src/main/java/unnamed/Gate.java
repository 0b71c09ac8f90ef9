/*
 * Declares a pair of open and closed state queries.
 */
package unnamed;

public interface Gate {
    boolean isOpen();

    boolean isClosed();
}
