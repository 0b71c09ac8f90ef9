/*
 * Maps the active network to a small class code through the NetworkInfo API. It checks for no
 * connection first, then any non-mobile type, then the mobile subtype.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Class of the connection the device is on, for sizing transfers: 0 none or unknown, 1 2G, 2 3G, 3 4G,
 * 4 Wi-Fi or wired, 5 any other mobile network.
 */
public class DeviceClassifier {

    public static int classify(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing ConnectivityManager, no active network, or one not yet connected all give 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Every type other than mobile, including Wi-Fi and Ethernet, gives 4 before the subtype
        // is looked at.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 4;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 3;
            // Mobile subtypes not listed above, such as EVDO_A or HSPAP, fall through to 5.
            default:
                return 5;
        }
    }
}
