/*
 * Callback with one action that takes no arguments and returns nothing.
 */
package unnamed;

public interface ActionCallback {

    void execute();
}
