/*
 * A process-wide singleton, created lazily, that wraps one Handler on the main Looper; post,
 * postDelayed and cancel forward to it and ignore null tasks.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread, at once or after a delay.
 */
public final class TaskDispatcher {
    private static TaskDispatcher instance;

    /**
     * The handler is bound to the main looper, so tasks run on the main thread whichever thread
     * posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TaskDispatcher() {
    }

    /**
     * The method is synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized TaskDispatcher getInstance() {
        if (instance == null)
            instance = new TaskDispatcher();
        return instance;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public void post(Runnable task) {
        if (task != null)
            handler.post(task);
    }

    public void postDelayed(Runnable task, long delayMs) {
        if (task != null)
            handler.postDelayed(task, delayMs);
    }

    /**
     * This removes pending posts of this same Runnable instance; a task that is already running is
     * not stopped.
     */
    public void cancel(Runnable task) {
        if (task != null)
            handler.removeCallbacks(task);
    }
}
