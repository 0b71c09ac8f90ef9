package unnamed;

/**
 * Receives the outcome of an asynchronous chat request.
 */
public interface DataCallback<T> {
    void onSuccess(T result);

    /**
     * Failures are dropped unless the callback handles them.
     */
    default void onFailure(Exception exception) {
    }
}
