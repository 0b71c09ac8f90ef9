package unnamed;

/**
 * Receives the clicks on a dialog row's swipe actions; an action left unhandled does nothing.
 */
public interface SwipeActionListener<T> {
    /**
     * The bodies are empty, so an implementation handles only the actions it needs.
     */
    default void onLeftAction(T item) {
    }

    default void onCenterAction(T item) {
    }

    default void onRightAction(T item) {
    }
}
