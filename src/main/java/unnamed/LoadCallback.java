package unnamed;

/**
 * Receives the result of a page load that finishes later, on any thread.
 */
public interface LoadCallback<T> {
    /**
     * May be called off the main thread, so views must not be touched here directly.
     */
    void onResult(T result);
}
