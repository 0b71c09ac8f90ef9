/*
 * Counts started activities to detect when the app enters and leaves the foreground. It registers
 * itself on the Application only when the given context's application context is one; otherwise
 * the count never changes. A single callback is kept, and registering another replaces it.
 * Example: A starts (count 1, onActivated), B starts (2), A stops (1), B stops (0, onDeactivated).
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Counts the app's started activities and tells the registered callback when the app comes to
 * the foreground (the first one starts) and when it goes to the background (the last one stops).
 */
public class AppForegroundTracker implements ActivityTracker {
    private int started;
    private ActivityCallbacks.Callback callback;

    public AppForegroundTracker(Context context) {
        Context app = context.getApplicationContext();
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void registerCallback(ActivityCallbacks.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void unregisterCallback() {
        this.callback = null;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Switching activities starts the new one before the old one stops, so the count stays
        // above zero and no callback fires.
        started++;
        if (started == 1 && callback != null) {
            callback.onActivated();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // An activity that started before this tracker registered can still stop; the guard keeps
        // the count from going below zero.
        if (started > 0) {
            started--;
            if (started == 0 && callback != null) {
                callback.onDeactivated();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
