package unnamed;

/**
 * Receives one value when it is ready.
 */
public interface ResultCallback5<T> {
    /**
     * T is whatever the request produces; unlike ResultOrErrorCallback there is no error path.
     */
    void onResult(T value);
}
