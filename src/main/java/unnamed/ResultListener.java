/*
 * Single-method callback that is handed a ValueCallback for the result type.
 */
package unnamed;

public interface ResultListener<T> {
    void onResult(ValueCallback<T> callback);
}
