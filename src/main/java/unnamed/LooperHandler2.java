package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler bound to the looper it is given rather than the current thread's looper.
 */
public final class LooperHandler2 extends Handler {
    public LooperHandler2(Looper looper) {
        super(looper);
    }
}
