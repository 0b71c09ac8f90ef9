/*
 * Anything that exposes a name and an int id.
 */
package unnamed;

public interface IdentifiedItem {

    String getName();

    int getId();
}
