package unnamed;

import android.content.Context;

/**
 * The terminal's screen views and actions, sent as analytics events (net.syronix.analytics), which
 * limits each to one send per period.
 */
public final class Analytics {
    public enum AnalyticsScreen {
        HISTORY, JOURNAL, MAIL, NEWS, TRADE;

        public void track() {
            // Screen events are named "Screen " plus the constant, e.g. "Screen TRADE".
            net.syronix.analytics.Analytics.sendEvent("Screen " + name());
        }
    }

    public enum Event {
        MARKET_WATCH, SYMBOLS;

        /**
         * Event names are the constant names as they stand, e.g. "SYMBOLS".
         */
        public void send() {
            net.syronix.analytics.Analytics.sendEvent(name());
        }
    }

    private Analytics() {
    }

    /** The app's main screen was opened: a session starts. */
    public static void start(Context context) {
        net.syronix.analytics.Analytics.sendEvent("Session Start");
    }
}
