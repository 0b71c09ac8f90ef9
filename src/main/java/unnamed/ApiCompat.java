/*
 * Holds a volatile Platform that starts as a DefaultPlatform, plus static configure and init entry
 * points.
 */
package unnamed;

import android.annotation.TargetApi;

public final class ApiCompat {
    private static volatile Platform implementation = new DefaultPlatform();

    public static void configure(int androidBuildVersion) {
    }

    @TargetApi(28)
    public static void init() {
    }
}
