/*
 * A Runnable that, when run, tells the client's callbacks that the connection failed, passing a
 * ConnectionResult built with code 4.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;

final class ConnectionFailureRunnable implements Runnable {
    final ServiceConnectionClient client;

    ConnectionFailureRunnable(ServiceConnectionClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        ServiceConnectionClient.callbacksOf(this.client).onConnectionFailed(new ConnectionResult(4));
    }
}
