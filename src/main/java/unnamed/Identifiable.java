/*
 * Contract for objects that expose a long identifier through getId.
 */
package unnamed;

public interface Identifiable {
    long getId();
}
