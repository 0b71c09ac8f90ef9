package unnamed;

import java.util.concurrent.Callable;

/**
 * Runs a call on the worker thread and hands its result, or its failure, to the callback.
 */
public class CallbackTask<R> implements Runnable {
    private final Callable<R> call;
    private final ResultOrErrorCallback<R> callback;

    public CallbackTask(Callable<R> call, ResultOrErrorCallback<R> callback) {
        this.call = call;
        this.callback = callback;
    }

    @Override
    public void run() {
        R result;
        try {
            result = call.call();
        } catch (Exception e) {
            // Without a callback, both the result and the failure are dropped.
            if (callback != null) {
                callback.onError(e);
            }
            return;
        }
        // onSuccess runs outside the try, so an exception it throws is never reported through
        // onError.
        if (callback != null) {
            callback.onSuccess(result);
        }
    }
}
