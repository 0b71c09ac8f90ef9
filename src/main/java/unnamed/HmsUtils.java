package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Tells whether pushes go through Huawei Mobile Services: only where Play services are not usable
 * and the HMS core is installed.
 */
public class HmsUtils {
    private static final String HMS_CORE_PACKAGE = "com.huawei.hwid";

    public static boolean isHmsAvailable(Context context) {
        if (context == null)
            return false;
        // Usable Play services always take precedence, even when the HMS core is also installed.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS)
            return false;
        try {
            // Only whether the package exists matters; NameNotFoundException means it is not
            // installed.
            context.getPackageManager().getPackageInfo(HMS_CORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
