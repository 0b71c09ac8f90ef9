/*
 * Holds an intent, the activity that launches it and a request code, and on launch starts the
 * intent for a result from that activity with that code; a null intent makes launch do nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * Launches an intent for {@link Activity#startActivityForResult(Intent, int)}
 */
final class ActivityLaunchAction extends RedirectAction
{
    final Intent intent;
    final Activity activity;
    final int requestCode;

    ActivityLaunchAction(Intent intent, Activity activity, int requestCode)
    {
        this.intent = intent;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void launch()
    {
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
