package unnamed;

import android.app.Activity;

/**
 * Told of the activity that MetaTraderBaseActivity runs as, in onCreate and again in onStart.
 */
public interface LifecycleHook {

    /**
     * Runs again on each onStart, so repeat calls for the same activity must be harmless.
     */
    void attach(Activity activity);
}
