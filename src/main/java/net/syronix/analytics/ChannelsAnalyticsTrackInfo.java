/*
 * Immutable pair of an analytics key and a send time in milliseconds, which a tracker stores or
 * returns.
 */
package net.syronix.analytics;

public class ChannelsAnalyticsTrackInfo {
    private final String key;
    private final long sendTimeMs;

    public ChannelsAnalyticsTrackInfo(String key, long sendTimeMs) {
        this.key = key;
        this.sendTimeMs = sendTimeMs;
    }

    public String getKey() {
        return key;
    }

    public long getSendTimeMs() {
        return sendTimeMs;
    }

    @Override
    public String toString() {
        // The label reads AnalyticsTrackInfo, not the class name.
        return "AnalyticsTrackInfo{" + "key='" + key + '\'' + ", sendTimeMs=" + sendTimeMs + '}';
    }
}
