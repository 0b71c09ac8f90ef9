package unnamed;

/**
 * Hears of a tapped list item.
 */
public interface ItemListener<T> {
    /**
     * Its single abstract method lets a lambda implement it.
     */
    void onItem(T item);
}
