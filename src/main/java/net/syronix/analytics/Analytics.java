/*
 * Sends named analytics events to FintezaConnect, but only those a rate limiter allows. The
 * limiter is built over an analytics file path and checks the event name with a fixed payload tag.
 */
package net.syronix.analytics;

import androidx.annotation.Keep;
import net.syronix.finteza.FintezaConnect;

import unnamed.AnalyticsEvent;
import unnamed.ChannelsAnalyticsRateLimiter;
import unnamed.CrashPaths;

@Keep
public class Analytics {
    @Keep
    public static void sendEvent(String event) {
        sendEvent(new AnalyticsEvent(event));
    }

    public static void sendEvent(AnalyticsEvent analyticsEvent) {
        // The event is dropped without notice when checkEvent returns false.
        if (ChannelsAnalyticsRateLimiter.getInstance(CrashPaths.getAnalyticsFilePath())
                .checkEvent(analyticsEvent.getName(), Analytics.metaTrader4Payload))
            FintezaConnect.pushEventOur(analyticsEvent.getName(), analyticsEvent.getExtra());
    }

    private static final String metaTrader4Payload = "metatrader4";
}
