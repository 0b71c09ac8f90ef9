/*
 * Decides whether an analytics event may be sent, allowing at most one send per time period for
 * each event-name-and-hash pair. A JSON event is parsed by AnalyticsEventFactory. IgnoredEvent
 * always passes, TimestampedName passes only when its current period differs from the stored last
 * send, and any other type is refused. A passing timestamped event is recorded in the tracker
 * storage, which holds the state shared across calls. getInstance lazily creates one process-wide
 * instance backed by a file store in the given directory.
 */
package unnamed;

import net.syronix.analytics.ChannelsAnalyticsTrackInfo;
import net.syronix.analytics.data.ChannelsBinFileAnalyticsBase;

public class ChannelsAnalyticsRateLimiter {
    private final ChannelsAnalyticsTracker storage;

    private static ChannelsAnalyticsRateLimiter instance;
    private static final Object lock = new Object();

    public ChannelsAnalyticsRateLimiter(ChannelsAnalyticsTracker storage) {
        this.storage = storage;
    }

    private ChannelsAnalyticsTrackInfo buildTrackInfo(String category, String action) {
        // The key joins both parts with an underscore, e.g. "open" and "a1" give "open_a1"; the
        // timestamp is the current time in whole seconds.
        String key = category + "_" + action;
        long timestamp = System.currentTimeMillis() / 1000;
        return new ChannelsAnalyticsTrackInfo(key, timestamp);
    }

    public static ChannelsAnalyticsRateLimiter getInstance(String directoryPath) {
        // Locked so concurrent first calls create only one instance; the directory given on the
        // first call is used and later paths are ignored.
        synchronized (lock) {
            if (instance == null) {
                ChannelsBinFileAnalyticsBase storage = new ChannelsBinFileAnalyticsBase(directoryPath);
                instance = new ChannelsAnalyticsRateLimiter(storage);
            }
            return instance;
        }
    }

    private NamedParams parseEvent(String jsonEvent) {
        return AnalyticsEventFactory.create(jsonEvent);
    }

    public boolean checkEvent(String jsonEvent, String eventHash) {
        NamedParams event = parseEvent(jsonEvent);
        return isTrackable(event, eventHash);
    }

    public boolean isTrackable(NamedParams event, String eventHash) {
        // Ignored events are always allowed and leave no record in storage.
        if (event instanceof IgnoredEvent) {
            return true;
        }

        if (event instanceof TimestampedName) {
            TimestampedName storedEvent = (TimestampedName) event;
            boolean isExpired = isExpired(storedEvent, eventHash);
            if (isExpired) {
                // Records under the event name and hash, the same key that isExpired just looked
                // up, so the next call in the same period is refused.
                track(event.name, eventHash);
            }
            return isExpired;
        }

        // Events of any other type are never allowed.
        return false;
    }

    public boolean isExpired(TimestampedName event, String eventHash) {
        String key = buildTrackInfo(event.name, eventHash).getKey();
        ChannelsAnalyticsTrackInfo trackInfo = storage.getTrackInfo(key);

        if (trackInfo == null) {
            return true; // Событие еще не отслеживалось, считаем его "истекшим" для первой записи
        }

        // The stored time is multiplied by 1000 before being compared with the millisecond clock.
        long lastSendTime = trackInfo.getSendTimeMs() * 1000;
        long currentTime = System.currentTimeMillis();

        // Сравниваем текущий период с периодом последней отправки
        long currentPeriod = currentTime / event.getTimestamp();
        // Periods come from integer division by the event's timestamp value. With 3600000, the
        // times 7200000 and 10799999 both fall in period 2, so the second send is refused, while
        // 10800000 starts period 3. A zero value throws ArithmeticException.
        long lastSendPeriod = lastSendTime / event.getTimestamp();

        return currentPeriod != lastSendPeriod;
    }

    /**
     * Stores a record for the key built from both arguments with the current second and returns
     * what storage reports.
     */
    public boolean track(String category, String action) {
        ChannelsAnalyticsTrackInfo trackInfo = buildTrackInfo(category, action);
        return storage.trackInfo(trackInfo);
    }
}
