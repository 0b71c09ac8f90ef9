/*
 * Thin pass-through that forwards events, user properties and the collection switch to a
 * MeasurementService.
 */
package unnamed;

import android.os.Bundle;

public class AnalyticsBridge {

    private final MeasurementService analytics;

    public AnalyticsBridge(MeasurementService service) {
        this.analytics = service;
    }

    public void logEvent(String name, String label, Bundle customParams) {
        this.analytics.logEvent(name, label, customParams);
    }

    public void setUserProperty(String key, String label, Object value) {
        // The final argument is always true.
        this.analytics.setUserProperty(key, label, value, true);
    }

    public final void setCollectionEnabled(boolean enable) {
        this.analytics.setCollectionEnabled(enable);
    }
}
