/*
 * Relays a task's outcome to a TaskCompletionSource. onComplete hands the finished task, together
 * with this relay, to a ContinuationRunnable run on the stored executor. onSuccess, onError and
 * onCanceled forward a result, exception or cancellation straight to the source. The static
 * getters expose the continuation and source to code that holds only the relay.
 */
package unnamed;

import java.util.concurrent.Executor;

/**
 * Runs a continuation when a task completes and forwards its outcome to a completion source.
 */
final class TaskCompletionRelay<TResult, TContinuationResult> implements OnSuccessListener<TContinuationResult>, ErrorListener, OnCanceledListener, OnCompleteListener {

    private final Executor executor;
    private final Continuation continuation;
    private final TaskCompletionSource taskCompletionSource;

    public TaskCompletionRelay(Executor executor, Continuation continuation, TaskCompletionSource taskCompletionSource) {
        this.executor = executor;
        this.continuation = continuation;
        this.taskCompletionSource = taskCompletionSource;
    }

    static Continuation getContinuation(TaskCompletionRelay relay) {
        return relay.continuation;
    }

    static TaskCompletionSource getTaskCompletionSource(TaskCompletionRelay relay) {
        return relay.taskCompletionSource;
    }

    @Override
    public final void onSuccess(TContinuationResult result) {
        this.taskCompletionSource.setResult(result);
    }

    @Override
    public final void onComplete(Task task) {
        this.executor.execute(new ContinuationRunnable(this, task));
    }

    @Override
    public final void onCanceled() {
        this.taskCompletionSource.cancel();
    }

    @Override
    public final void onError(Exception error) {
        this.taskCompletionSource.setException(error);
    }
}
