/*
 * Immutable AutoValue result of a backend call that pairs a status with a wait time in
 * milliseconds. The static factories are the way to build one. Only ok takes a caller-chosen wait;
 * each error status gets the -1 marker.
 */
package unnamed;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class BackendResponse {
    /**
     * Marker wait of -1 used by every non-OK factory.
     */
    private static final long IMMEDIATE_DURATION = -1;

    public enum Status2 {
        OK,
        TRANSIENT_ERROR,
        FATAL_ERROR,
        INVALID_PAYLOAD;
    }

    public abstract Status2 getStatus();


    /**
     * For OK responses this is the value passed to ok; for the three error factories it is always
     * -1.
     */
    public abstract long getNextRequestWaitMillis();


    public static BackendResponse ok(long nextRequestWaitMillis) {
        return new AutoValueBackendResponse(Status2.OK, nextRequestWaitMillis);
    }


    public static BackendResponse transientError() {
        return new AutoValueBackendResponse(Status2.TRANSIENT_ERROR, IMMEDIATE_DURATION);
    }

    public static BackendResponse fatalError() {
        return new AutoValueBackendResponse(Status2.FATAL_ERROR, IMMEDIATE_DURATION);
    }

    public static BackendResponse invalidPayload() {
        return new AutoValueBackendResponse(Status2.INVALID_PAYLOAD, IMMEDIATE_DURATION);
    }
}
