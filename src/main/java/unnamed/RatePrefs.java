package unnamed;

import net.syronix.metatrader4.tools.Settings;

/**
 * When the in-list "rate the app" prompt shows, and what it reports. Times are in seconds.
 * The first showing waits FIRST_DELAY after the install or update of this version; a prompt
 * closed without rating comes back after REPEAT_DELAY, after FEEDBACK_DELAY when the user chose
 * to write to support instead, and never once the app is rated. Within one visible session a
 * closed prompt stays closed.
 */
public final class RatePrefs {
    /**
     * 3 days in seconds: 3 * 24 * 3600 = 259200.
     */
    private static final long FIRST_DELAY = 3 * 24 * 3600;
    private static final long REPEAT_DELAY = 7 * 24 * 3600;
    private static final long FEEDBACK_DELAY = 30 * 24 * 3600;

    /**
     * Static, so it lasts for the process; clear() resets it.
     */
    private static boolean closedThisSession;

    private RatePrefs() {
    }

    private static long now() {
        // Seconds, the unit of all stored times here.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * A version seen for the first time (or an unknown one, -1) puts the next showing at least
     * FIRST_DELAY after its install or update (after now when that time is unknown).
     */
    public static void saveAppInfo(int versionCode, long lastUpdateTime) {
        // A known version returns early, so its delay is set only once; -1 never returns here.
        if (versionCode != -1 && Settings.getInt("Rate.Version", 0) == versionCode) {
            return;
        }
        Settings.putInt("Rate.Version", versionCode);
        // lastUpdateTime is in milliseconds, converted here to seconds.
        long installed = lastUpdateTime > 0 ? lastUpdateTime / 1000 : now();
        long next = Settings.getLong("Rate.NextTime", 0);
        // max keeps a later time already set, such as one from onFeedback. An update at T gives no
        // earlier than T + 259200.
        Settings.putLong("Rate.NextTime", Math.max(next, installed + FIRST_DELAY));
    }

    public static boolean shouldShow() {
        if (closedThisSession || Settings.getBoolean("Rate.Rated", false)) {
            return false;
        }
        long next = Settings.getLong("Rate.NextTime", 0);
        // 0 means saveAppInfo never ran, so nothing shows.
        return next != 0 && now() >= next;
    }

    public static void onShown() {
        Settings.putLong("Rate.LastShown", now());
    }

    /** The prompt was answered "not now" or closed: one more showing, back after REPEAT_DELAY. */
    public static void onClosed() {
        // Counted before the next time is set; closedThisSession keeps it hidden until clear().
        countShowing();
        Settings.putLong("Rate.NextTime", now() + REPEAT_DELAY);
        closedThisSession = true;
    }

    /** The user went to write to support; it follows onClosed and pushes the next showing further. */
    public static void onFeedback() {
        // Overwrites the time from onClosed; called before onClosed, the 30 days would be replaced
        // by REPEAT_DELAY.
        Settings.putLong("Rate.NextTime", now() + FEEDBACK_DELAY);
    }

    public static void onRated() {
        countShowing();
        // Rated stops shouldShow for good; no next time is needed.
        Settings.putBoolean("Rate.Rated", true);
    }

    /** The activity left the screen: the next visible session may show the prompt again. */
    public static void clear() {
        closedThisSession = false;
    }

    /** Finished showings. */
    public static int getCount() {
        return Settings.getInt("Rate.Count", 0);
    }

    /** The time the prompt has been on screen over the finished showings. */
    public static long getTotalTime() {
        return Settings.getLong("Rate.TotalTime", 0);
    }

    public static long getLastShownTime() {
        return Settings.getLong("Rate.LastShown", 0);
    }

    private static void countShowing() {
        Settings.putInt("Rate.Count", getCount() + 1);
        long shown = getLastShownTime();
        if (shown > 0) {
            // max(0) keeps a clock moved backwards from lowering the total.
            Settings.putLong("Rate.TotalTime", getTotalTime() + Math.max(0, now() - shown));
        }
    }
}
