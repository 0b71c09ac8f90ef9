/*
 * Contract for adding and removing observers of an Integer configuration holder.
 */
package unnamed;

public interface ObservableIntegerListener {
    /** Add listener. */
    void addObserver(ConfigurationHolder<Integer> listener);

    /** Remove listener. */
    void removeObserver(ConfigurationHolder<Integer> listener);
}
