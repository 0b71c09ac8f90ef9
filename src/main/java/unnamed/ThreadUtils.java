/*
 * True only on the main Looper's thread; threads without a Looper get false.
 */
package unnamed;

import android.os.Looper;

public final class ThreadUtils {
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
