// Stands in for androidx.appcompat.app.AppCompatDelegate (AppCompat): the app-wide night mode.
package androidx.appcompat.app;

import android.content.res.Configuration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the default night mode. Every AppCompatActivity puts it into its configuration's uiMode
 * when its context is attached; a change recreates the live activities so they take it up.
 */
public abstract class AppCompatDelegate {

    public static final int MODE_NIGHT_FOLLOW_SYSTEM = -1;
    public static final int MODE_NIGHT_NO = 1;
    public static final int MODE_NIGHT_YES = 2;
    public static final int MODE_NIGHT_UNSPECIFIED = -100;

    private static int defaultNightMode = MODE_NIGHT_UNSPECIFIED;

    private static final List<WeakReference<AppCompatActivity>> activeActivities = new ArrayList<>();

    AppCompatDelegate() {
    }

    public static int getDefaultNightMode() {
        return defaultNightMode;
    }

    public static void setDefaultNightMode(int mode) {
        // Only these four modes take effect here; AppCompat also accepts MODE_NIGHT_AUTO_TIME (0)
        // and MODE_NIGHT_AUTO_BATTERY (3), but this stub ignores them and leaves the current mode
        // unchanged.
        if (mode != MODE_NIGHT_FOLLOW_SYSTEM && mode != MODE_NIGHT_NO && mode != MODE_NIGHT_YES
                && mode != MODE_NIGHT_UNSPECIFIED) {
            return;
        }
        if (defaultNightMode == mode) {
            return;
        }
        defaultNightMode = mode;
        List<AppCompatActivity> activities = new ArrayList<>();
        synchronized (activeActivities) {
            for (WeakReference<AppCompatActivity> ref : activeActivities) {
                AppCompatActivity activity = ref.get();
                if (activity != null) {
                    activities.add(activity);
                }
            }
        }
        for (AppCompatActivity activity : activities) {
            activity.applyNightMode();
        }
    }

    /** Night bits of uiMode for the default mode, or UI_MODE_NIGHT_UNDEFINED to follow the system. */
    static int nightModeUiBits() {
        switch (defaultNightMode) {
            case MODE_NIGHT_NO:
                return Configuration.UI_MODE_NIGHT_NO;
            case MODE_NIGHT_YES:
                return Configuration.UI_MODE_NIGHT_YES;
            default:
                return Configuration.UI_MODE_NIGHT_UNDEFINED;
        }
    }

    static void addActiveActivity(AppCompatActivity activity) {
        synchronized (activeActivities) {
            removeActivity(activity);
            activeActivities.add(new WeakReference<>(activity));
        }
    }

    static void removeActiveActivity(AppCompatActivity activity) {
        synchronized (activeActivities) {
            removeActivity(activity);
        }
    }

    private static void removeActivity(AppCompatActivity activity) {
        for (int i = activeActivities.size() - 1; i >= 0; i--) {
            AppCompatActivity a = activeActivities.get(i).get();
            if (a == null || a == activity) {
                activeActivities.remove(i);
            }
        }
    }
}
