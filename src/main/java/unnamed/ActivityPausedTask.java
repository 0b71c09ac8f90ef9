/*
 * When the GuardedTask runs doExecute, this looks up the measurement service of the forwarder's
 * owner and reports the held activity, wrapped by ActivityWrapper, as paused with the inherited
 * endTime value.
 */
package unnamed;

import android.app.Activity;
import android.os.RemoteException;

/**
 * Reports a paused Activity to the measurement service.
 */
final class ActivityPausedTask extends GuardedTask {
    final LifecycleForwarder forwarder;
    final Activity activity;


    ActivityPausedTask(LifecycleForwarder forwarder, Activity activity) {
        super(forwarder.owner, true);
        this.forwarder = forwarder;
        this.activity = activity;
    }

    @Override
    final void doExecute() throws RemoteException {
        AnalyticsProvider.forService(MeasurementService.getService(forwarder.owner)).onActivityPaused(ActivityWrapper.wrap(activity), endTime);
    }
}
