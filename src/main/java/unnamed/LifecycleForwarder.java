/*
 * Forwards each activity lifecycle callback to MeasurementService.execute for its owner, wrapped
 * in a task object built with this forwarder and the activity.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

final class LifecycleForwarder
  implements Application.ActivityLifecycleCallbacks
{
  final MeasurementService owner;

  LifecycleForwarder(MeasurementService owner)
  {
    this.owner = owner;
  }
  
  public final void onActivityCreated(Activity activity, Bundle bundle)
  {
    // The created bundle is also handed to the task; the other callbacks pass only the activity.
    MeasurementService.execute(owner, new ScreenCreatedTask(this, bundle, activity));
  }
  
  public final void onActivityDestroyed(Activity activity)
  {
    MeasurementService.execute(owner, new ActivityDestroyedTask(this, activity));
  }
  
  public final void onActivityPaused(Activity activity)
  {
    MeasurementService.execute(owner, new ActivityPausedTask(this, activity));
  }
  
  public final void onActivityResumed(Activity activity)
  {
    MeasurementService.execute(owner, new ActivityResumedTask(this, activity));
  }
  
  public final void onActivitySaveInstanceState(Activity activity, Bundle bundle)
  {
    // Save-state is the only callback that waits for a reply: the task fills receiver, and if no
    // Bundle arrives the outgoing bundle is left as it was. Otherwise all entries are copied in,
    // replacing any equal keys.
    ThreadManager receiver = new ThreadManager();
    MeasurementService.execute(owner, new SaveInstanceStateTask(this, activity, receiver));
    // wait up to 50 ms for the saved state
    Bundle saved = receiver.awaitBundle(50L);
    if (saved != null) {
      bundle.putAll(saved);
    }
  }
  
  public final void onActivityStarted(Activity activity)
  {
    MeasurementService.execute(owner, new ActivityStartedTask(this, activity));
  }
  
  public final void onActivityStopped(Activity activity)
  {
    MeasurementService.execute(owner, new ActivityStoppedTask(this, activity));
  }
}
