/*
 * Holds an Activity and returns it as Activity or, by a cast, as FragmentActivity; the is-methods
 * report which of the two types it is.
 */
package unnamed;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

public class ActivityHost {
    private final Object host;

    public ActivityHost(Activity activity) {
        AnalyticsProvider.requireNonNullWithMessage(activity, "Activity must not be null");
        this.host = activity;
    }

    public final Activity getActivity() {
        return (Activity) host;
    }

    public final FragmentActivity getFragmentActivity() {
        // The cast fails unless isFragmentActivity is true.
        return (FragmentActivity) host;
    }

    public final boolean isActivity() {
        return host instanceof Activity;
    }

    public final boolean isFragmentActivity() {
        return host instanceof FragmentActivity;
    }
}
