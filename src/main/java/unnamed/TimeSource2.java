/*
 * Declares one method returning a time as a long count of milliseconds.
 */
package unnamed;

public interface TimeSource2 {
    long getTimeMillis();
}
