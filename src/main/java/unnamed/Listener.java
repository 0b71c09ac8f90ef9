/*
 * Selection listener whose select and deselect callbacks default to doing nothing.
 */
package unnamed;

public interface Listener<T> extends ItemSelectionListener<T> {
    default void onSelected(T item) {}
    default void onDeselected(T item) {}
}
