/*
 * Activity lifecycle callbacks that also take a callback, removed by a no-argument call.
 */
package unnamed;

import android.app.Application;

public interface ActivityTracker extends Application.ActivityLifecycleCallbacks {

    public void registerCallback(ActivityCallbacks.Callback callback);

    public void unregisterCallback();
}
