// Stands in for androidx.work.ListenableWorker: the base of every worker; startWork's future carries its Result.
package androidx.work;

import android.content.Context;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Here startWork returns a java.util.concurrent.CompletableFuture, where the library's
 * ListenableWorker returns a Guava ListenableFuture.
 */
public abstract class ListenableWorker {
    private final Context appContext;
    private final WorkerParameters params;
    private volatile boolean stopped;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        if (appContext == null) throw new IllegalArgumentException("Application Context is null");
        if (workerParams == null) throw new IllegalArgumentException("WorkerParameters is null");
        this.appContext = appContext;
        this.params = workerParams;
    }

    public final Context getApplicationContext() {
        return appContext;
    }

    public final UUID getId() {
        return params.getId();
    }

    public final Data getInputData() {
        return params.getInputData();
    }

    public final Set<String> getTags() {
        return params.getTags();
    }

    public final int getRunAttemptCount() {
        return params.getRunAttemptCount();
    }

    public final boolean isStopped() {
        return stopped;
    }

    public void onStopped() {
    }

    final void stop() {
        stopped = true;
        onStopped();
    }

    /** Starts the work; the future completes with its Result. */
    public abstract CompletableFuture<Result> startWork();

    public abstract static class Result {
        public static Result success() {
            return new Success(Data.EMPTY);
        }

        public static Result success(Data outputData) {
            return new Success(outputData);
        }

        public static Result retry() {
            return new Retry();
        }

        public static Result failure() {
            return new Failure(Data.EMPTY);
        }

        public static Result failure(Data outputData) {
            return new Failure(outputData);
        }

        public abstract Data getOutputData();

        Result() {
        }

        public static final class Success extends Result {
            private final Data output;

            public Success(Data output) {
                this.output = output;
            }

            @Override
            public Data getOutputData() {
                return output;
            }

            @Override
            public String toString() {
                return "Success {mOutputData=" + output + "}";
            }
        }

        public static final class Failure extends Result {
            private final Data output;

            public Failure(Data output) {
                this.output = output;
            }

            @Override
            public Data getOutputData() {
                return output;
            }

            @Override
            public String toString() {
                return "Failure {mOutputData=" + output + "}";
            }
        }

        public static final class Retry extends Result {
            @Override
            public Data getOutputData() {
                return Data.EMPTY;
            }

            @Override
            public String toString() {
                return "Retry";
            }
        }
    }
}
