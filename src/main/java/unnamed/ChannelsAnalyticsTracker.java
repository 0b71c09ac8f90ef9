/*
 * Contract for submitting an analytics track-info record, which returns a boolean, and for
 * fetching one by event category.
 */
package unnamed;

import net.syronix.analytics.ChannelsAnalyticsTrackInfo;

public interface ChannelsAnalyticsTracker {
    boolean trackInfo(ChannelsAnalyticsTrackInfo info);
    ChannelsAnalyticsTrackInfo getTrackInfo(String eventCategory);
}
