/*
 * Supplies two executors: one that posts tasks to the Android main looper, and a SerialExecutor
 * wrapped around an executor given by the caller. executeOnMainThread hands this instance and the
 * task to TaskExecutors.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * main thread Executor.
 *
 */
public class MainThreadExecutor implements TaskExecutor2 {
    /**
     * Bound to the main looper whichever thread constructs this object.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            // post queues the task, so it never runs inline, even when called from the main
            // thread.
            mainHandler.post(command);
        }
    };

    // Serial executor backed by the given executor
    private final SerialExecutor serialExecutor;

    public MainThreadExecutor(Executor executor) {
        serialExecutor = new SerialExecutor(executor);
    }

    @Override
    public Executor getMainThreadExecutor() {
        return mainExecutor;
    }

    @Override
    public void executeOnMainThread(Runnable runnable) {
        TaskExecutors.executeOnMainThread(this, runnable);
    }

    @Override
    public SerialExecutor getBackgroundExecutor() {
        return serialExecutor;
    }
}
