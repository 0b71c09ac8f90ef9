/*
 * Analytics tracker kept by native code over a file at the given path. The constructor initializes
 * the native store. trackInfo then upserts: it looks the key up, then adds it or updates its time.
 */
package net.syronix.analytics.data;

import net.syronix.analytics.ChannelsAnalyticsTrackInfo;

import unnamed.ChannelsAnalyticsTracker;

public class ChannelsBinFileAnalyticsBase implements ChannelsAnalyticsTracker {

    /**
     * The boolean from baseInitialize is discarded, so construction succeeds even if
     * initialization fails.
     */
    public ChannelsBinFileAnalyticsBase(String path) {
        baseInitialize(path);
    }

    public native boolean baseInitialize(String path);

    public native int total();

    public native boolean addTrackInfo(String key, long timeMs);

    public native boolean updateTrackInfo(String key, long timeMs);

    public final native ChannelsAnalyticsTrackInfo getInfoByKey(String key);

    @Override
    public ChannelsAnalyticsTrackInfo getTrackInfo(String key) {
        return getInfoByKey(key);
    }

    @Override
    public boolean trackInfo(ChannelsAnalyticsTrackInfo info) {
        String key = info.getKey();
        // A null lookup means the key is new, so it is added; otherwise its stored time is
        // replaced. Either way the native success flag is returned.
        if (getTrackInfo(key) == null)
            return addTrackInfo(key, info.getSendTimeMs());
        return updateTrackInfo(key, info.getSendTimeMs());
    }
}
