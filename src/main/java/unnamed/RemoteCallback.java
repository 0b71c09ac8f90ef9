/*
 * Binder interface notified on connect and disconnect; each call may throw RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteCallback extends IInterface {
    void onConnected() throws RemoteException;

    void onDisconnected() throws RemoteException;
}
