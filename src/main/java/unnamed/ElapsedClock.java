/*
 * Time source that reads milliseconds since boot, deep sleep included, from SystemClock.
 */
package unnamed;

import android.os.SystemClock;

public class ElapsedClock implements TimeSource {

    public ElapsedClock() {
    }

    @Override
    public long now() {
        return SystemClock.elapsedRealtime();
    }
}
