/*
 * Classifies the device's active network by asking the connectivity service for its capabilities.
 * A missing service, no active network or no capabilities each give NONE; otherwise only the Wi-Fi
 * transport is checked.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * The kind of network the device is on: 0 none, 1 another network (mobile data, ethernet...), 4
 * Wi-Fi.
 */
public final class NetworkStatus {
    public static final int NONE = 0;
    public static final int OTHER = 1;
    public static final int WIFI = 4;

    private NetworkStatus() {
    }

    public static int getConnectionType(Context context) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        if (manager == null) {
            return NONE;
        }
        Network network = manager.getActiveNetwork();
        // Capabilities are only asked for when there is an active network, so no active network
        // and unknown capabilities both end in NONE.
        NetworkCapabilities capabilities = network != null ? manager.getNetworkCapabilities(network) : null;
        if (capabilities == null) {
            return NONE;
        }
        // A network with Wi-Fi and another transport counts as WIFI.
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? WIFI : OTHER;
    }
}
