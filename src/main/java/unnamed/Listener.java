package unnamed;

/**
 * Items are reported separately for selection and deselection.
 */
public interface Listener<T> {
    void onSelected(T item);
    void onDeselected(T item);
}
