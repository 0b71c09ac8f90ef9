/*
 * Reports an activity's destruction to the measurement service reached through the forwarder's
 * owner. It passes the wrapped activity and the inherited endTime, and runs as a GuardedTask.
 */
package unnamed;

import android.app.Activity;
import android.os.RemoteException;

/* package */
final class ActivityDestroyedTask extends GuardedTask {
    final LifecycleForwarder owner;
    final Activity activity;

    ActivityDestroyedTask(
            LifecycleForwarder forwarder, Activity activity) {
        super(forwarder.owner, true);
        owner = forwarder;
        this.activity = activity;
    }

    @Override
    final void doExecute() throws RemoteException {
        AnalyticsProvider.checkNotNull(MeasurementService.getService(owner.owner)).onActivityDestroyed(Wrappers.wrap(activity), endTime);
    }
}
