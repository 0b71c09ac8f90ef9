package unnamed;

import android.app.Application;

/**
 * Lifecycle callbacks that also hold listeners.
 */
public interface ActivityTracker extends Application.ActivityLifecycleCallbacks {

    public void registerCallback(ActivityMonitor.Listener callback);

    public void clearCallbacks();
}
