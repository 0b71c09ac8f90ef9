/*
 * Defers a remote onActivityCreated call for an activity, passing only one nested bundle out of
 * its saved state. The service comes from the forwarder's owner; the activity is wrapped for the
 * remote side, and the inherited endTime goes along with it.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

final class ScreenCreatedTask extends ServiceCallTask {
  final LifecycleForwarder owner;
  final Bundle savedState;
  final Activity activity;

  ScreenCreatedTask(LifecycleForwarder forwarder, Bundle bundle, Activity activity) {
    super(forwarder.owner, true);
    this.owner = forwarder;
    this.savedState = bundle;
    this.activity = activity;
  }

  @Override
  final void doExecute() throws RemoteException {
    Bundle bundle;
    // Saved state with no matching key, or whose value is not a Bundle, still produces an empty
    // Bundle; only saved state that is itself null gives null.
    if(savedState != null) {
      bundle = new Bundle();
      // Only this single entry is copied; every other key in the saved state is left out.
      if(savedState.containsKey("com.google.app_measurement.screen_service")) {
        Object object = savedState.get("com.google.app_measurement.screen_service");
        if(object instanceof Bundle) {
          bundle.putBundle("com.google.app_measurement.screen_service", (Bundle)object);
        }
      }
    } else {
      bundle = null;
    }
    AnalyticsProvider.checkNotNull(MeasurementService.getService(owner.owner))
        .onActivityCreated(ObjectWrappers.wrap(activity), bundle, endTime);
  }
}
