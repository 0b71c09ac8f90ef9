// Stands in for com.google.firebase.installations.Utils: the clock and random delay that Firebase's request backoff uses.
package com.google.firebase.installations;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public final class Utils {
    private static final long MAX_RANDOM_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(1);
    private static Utils instance;
    private final Random random = new Random();

    private Utils() {
    }

    public static synchronized Utils getInstance() {
        if (instance == null) instance = new Utils();
        return instance;
    }

    public long currentTimeInMillis() {
        return System.currentTimeMillis();
    }

    /** A random delay up to one second, so that clients do not retry all at once. */
    public long getRandomDelayForSyncPrevention() {
        return (long) (random.nextFloat() * MAX_RANDOM_DELAY_MILLIS);
    }
}
