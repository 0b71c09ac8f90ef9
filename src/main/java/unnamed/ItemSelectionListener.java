package unnamed;

/**
 * Hears what the user does with a list item: selects it, taps or long-taps it, taps its action or
 * its chat. A listener overrides the events its list reports; the others do nothing.
 */
public interface ItemSelectionListener<T> {

    /**
     * No method is abstract, so this cannot be a lambda target. Implementations override only the
     * events their list fires.
     */
    default void onItemSelected(T item) {
    }

    default void onItemAction(T item) {
    }

    default void onItemClick(T item) {
    }

    default void onItemLongClick(T item) {
    }

    default void onChatClick(T item) {
    }
}
