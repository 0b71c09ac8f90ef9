package unnamed;

import net.syronix.analytics.Analytics;

/**
 * Sends the chat module's analytics events to the app's analytics.
 */
public class Hasher implements EventBus {

    @Override
    public void post(AnalyticsEvent event) {
        // Events without a name are dropped rather than sent.
        if (event == null || event.getName() == null)
            return;
        Analytics.sendEvent(event);
    }

    public void log(String eventName) {
        // A null name is dropped.
        if (eventName != null)
            Analytics.sendEvent(eventName);
    }
}
