/*
 * A MenuEntry with fixed start and end timestamps. Each constructor forwards its int arguments to
 * the matching MenuEntry constructor, with or without the extra value, and stores both times as
 * given.
 */
package unnamed;

/**
 * A {@link MenuEntry} that also defines a START and END timestamp.
 */
public class TimeRange extends MenuEntry {
    private final long startTime;
    private final long endTime;

    public TimeRange(int startKey, int endKey, int startValue, int endValue, long startTime, long endTime) {
        super(startKey, endKey, startValue, endValue);

        this.startTime = startTime;
        this.endTime = endTime;
    }

    public TimeRange(int startKey, int endKey, int startValue, int endValue, int value, long startTime, long endTime) {
        super(startKey, endKey, startValue, endValue, value);

        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }
}
