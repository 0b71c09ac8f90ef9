/*
 * Flag fixed at class load: nonzero on API 23 and up, else 0.
 */
package unnamed;

import android.os.Build;

public final class WindowFlags
{
    public static final int TRANSLUCENT_STATUS_FLAG;
    
    static {
        TRANSLUCENT_STATUS_FLAG = ((Build.VERSION.SDK_INT >= 23) ? 67108864 : 0);
    }
}
