package unnamed;

/**
 * Gets the outcome of a background request: its result, or the exception that ended it.
 */
public interface ResultOrErrorCallback<T> {
    void onSuccess(T result);

    /**
     * Called instead of onSuccess, with the exception that stopped the request.
     */
    void onError(Exception e);
}
