/*
 * Two-argument callback whose accept may throw RemoteException.
 */
package unnamed;

import android.os.RemoteException;

public interface RemoteBiConsumer<T, U> {

    void accept(T t, U u) throws RemoteException;
}
