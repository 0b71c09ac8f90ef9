// Stands in for androidx.work.Worker: a worker whose doWork runs synchronously on WorkManager's background thread.
package androidx.work;

import android.content.Context;

import java.util.concurrent.CompletableFuture;

public abstract class Worker extends ListenableWorker {
    public Worker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public abstract Result doWork();

    @Override
    public final CompletableFuture<Result> startWork() {
        CompletableFuture<Result> future = new CompletableFuture<>();
        try {
            future.complete(doWork());
        } catch (Throwable t) {
            future.completeExceptionally(t);
        }
        return future;
    }
}
