package unnamed;

import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

class BackoffPolicy {
    private static final long oneDayMillis = TimeUnit.HOURS.toMillis(24);
    private static final long thirtyMinutesMillis = TimeUnit.MINUTES.toMillis(30);
    private final com.google.firebase.installations.Utils installations;

    private int failureCount;
    private long retryAfter;

    BackoffPolicy() {
        this.installations = com.google.firebase.installations.Utils.getInstance();
    }

    /**
     * Given an HTTP response code, returns whether or not the request was resolved and does not
     * need to be retried. Invoked by {@code updateBackoff} when a new response code is received.
     */
    private static boolean isRequestResolved(int responseCode) {
        // 2xx, 401 and 404 count as resolved and clear the backoff, so 401 and 404 are never
        // retried.
        return (responseCode >= HttpURLConnection.HTTP_OK
                && responseCode < HttpURLConnection.HTTP_MULT_CHOICE)
                || responseCode == HttpURLConnection.HTTP_UNAUTHORIZED
                || responseCode == HttpURLConnection.HTTP_NOT_FOUND;
    }

    private static boolean isRetryableError(int responseCode) {
        // Only 429 and 5xx are retryable.
        if (responseCode == 429) {
            return true;
        } else if (responseCode >= 500 && responseCode < 600) {
            return true;
        }
        return false;
    }

    private synchronized void resetBackoff() {
        failureCount = 0;
    }

    /**
     * Returns whether a request may be sent now, given the failures recorded so far.
     */
    public synchronized boolean shouldRequest() {
        // With no recorded failure, a request is always allowed.
        if (failureCount == 0) {
            return true;
        }
        return installations.currentTimeInMillis() > retryAfter;
    }

    // Non-retryable errors wait a day; retryable ones back off exponentially, capped at thirty minutes.
    private synchronized long computeBackoff(int responseCode) {
        if (!isRetryableError(responseCode)) {
            return oneDayMillis;
        }

        // For example, after 3 failures the delay is 2^3 = 8 plus installations.getRandomDelayForSyncPrevention(), and never
        // more than 1,800,000 ms.
        return (long) Math.min(Math.pow(2, failureCount) + installations.getRandomDelayForSyncPrevention(), thirtyMinutesMillis);
    }

    public synchronized void updateBackoff(int responseCode) {
        if (isRequestResolved(responseCode)) {
            resetBackoff();
            return;
        }

        // Incremented before computing, so the first failure already uses 2^1.
        failureCount++;

        long currentBackoff = computeBackoff(responseCode);
        // Absolute time compared with installations.currentTimeInMillis() in shouldRequest.
        retryAfter = (installations.currentTimeInMillis() + currentBackoff);
    }
}
