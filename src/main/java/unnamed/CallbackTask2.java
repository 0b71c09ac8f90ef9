/*
 * Runnable that passes its stored value to its stored callback when run; both are set through
 * chained setters that return this.
 */
package unnamed;

public class CallbackTask2<T> implements Runnable {

    private ResultCallback5<T> callback;
    private T value;

    public CallbackTask2<T> setCallback(ResultCallback5<T> callback) {
        this.callback = callback;
        return this;
    }

    public CallbackTask2<T> setValue(T value) {
        this.value = value;
        return this;
    }

    @Override
    public void run() {
        // Read once, so the null check and the call use the same reference.
        final ResultCallback5<T> callback = this.callback;
        if (callback != null) {
            callback.onResult(value);
        }
    }
}
