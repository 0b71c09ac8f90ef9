/*
 * Holds a mutability flag for pending intents that is zero before API 31.
 */
package unnamed;

import android.os.Build;

public final class PendingIntentFlags {

    public static final int FLAG_MUTABLE = Build.VERSION.SDK_INT >= 31 ? 33554432 : 0;
}
