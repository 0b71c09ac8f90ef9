/*
 * Measurement interface covering app and instance ids, the current screen, user properties and
 * their limit, event logging with a Bundle, ad unit exposure begin and end, and a long time value.
 */
package unnamed;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface MeasurementApi {
    String getAppInstanceId();

    String getAppId();

    String getCurrentScreenName();

    String getCurrentScreenClass();

    int getMaxUserProperties(String str);

    List getConditionalUserProperties(String str, String str2);

    Map getUserProperties(String str, String str2, boolean z);

    void setConditionalEventParams(Bundle bundle);

    void logEvent(String str, String str2, Bundle bundle);

    void beginAdUnitExposure(String elementId);

    void setUserProperty(String str, String str2, Bundle bundle);

    void endAdUnitExposure(String elementId);

    long getTime();
}
