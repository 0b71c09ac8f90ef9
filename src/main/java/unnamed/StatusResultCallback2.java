/*
 * Completes a task from a PendingCall's status callback. On success it takes the finished result
 * with a zero-timeout await, maps it through resultConverter and sets it on taskSource. On failure
 * it sets the exception that StatusExceptions builds from the status.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

import java.util.concurrent.TimeUnit;

final class StatusResultCallback2 implements PendingCall.ResultListener {
    final PendingCall client;
    final TaskSource taskSource;
    final FutureUtils.Mapper resultConverter;
    final CallbackHolder callbackHolder;

    StatusResultCallback2(
            PendingCall client,
            TaskSource taskSource,
            FutureUtils.Mapper resultConverter,
            CallbackHolder callbackHolder
    ) {
        this.client = client;
        this.taskSource = taskSource;
        this.resultConverter = resultConverter;
        this.callbackHolder = callbackHolder;
    }

    @Override
    public final void onResult(Status status) {
        boolean success = status.isSuccess();
        if (success) {
            // A timeout of 0 ms expects the result to be ready once its status has been delivered.
            ApiResult result = this.client.await(0, TimeUnit.MILLISECONDS);
            Object converted = resultConverter.apply(result);
            this.taskSource.setResult(converted);
        } else {
            this.taskSource.setException(StatusExceptions.fromStatus(status));
        }
    }
}
