package unnamed;

/**
 * Получатель значения от {@link Provider2}
 *
 */
public interface ResultListener2<T> {
    /**
     * Receives the provider itself rather than a value.
     */
    void onValue(Provider2<T> provider);
}
