package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import net.syronix.metatrader4.terminal.Publisher;

/**
 * Watches the device's internet connection. Each change is published as event 32766 on the
 * terminal publisher, with arg1 1 when a connection is available and 0 when it is lost.
 */
public class NetworkMonitor {
    private static Context appContext;
    private static ConnectivityManager.NetworkCallback callback;

    public static synchronized void start(Context context) {
        // A second start while a callback is registered does nothing.
        if (context == null || callback != null)
            return;
        // The application context is kept, so the static field does not hold an activity.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ConnectivityManager manager = manager();
        if (manager == null)
            return;
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // A newly available network always publishes 1.
                Publisher.publish(32766, 1, 0);
            }

            @Override
            public void onLost(Network network) {
                // Another network may still be up after one is lost, so availability is checked
                // again before publishing.
                Publisher.publish(32766, isAvailable() ? 1 : 0, 0);
            }
        };
        try {
            // If registration throws, callback is reset so a later start can try again.
            manager.registerDefaultNetworkCallback(callback);
        } catch (RuntimeException e) {
            callback = null;
        }
    }

    /**
     * The context is not used. The manager comes from the context given to start.
     */
    public static synchronized void stop(Context context) {
        ConnectivityManager manager = manager();
        if (manager != null && callback != null) {
            try {
                manager.unregisterNetworkCallback(callback);
            } catch (RuntimeException ignored) {
            }
        }
        // Always cleared, so start can register again.
        callback = null;
    }

    private static ConnectivityManager manager() {
        Context context = appContext;
        return context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * True when the active network is connected. Before start() there is nothing to ask, and the
     * connection is taken as available.
     */
    public static boolean isAvailable() {
        ConnectivityManager manager = manager();
        if (manager == null)
            return true;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Same answer as isAvailable.
     */
    public static boolean isOnline() {
        return isAvailable();
    }
}
