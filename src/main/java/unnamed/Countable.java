/*
 * Contract for anything that reports an integer count through getCount.
 */
package unnamed;

public interface Countable {
    int getCount();
}
