/*
 * Binder interface that gets a session id and sets a remember-me flag.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface AuthService extends IInterface {

    String getSessionId() throws RemoteException;

    boolean setRememberMe(boolean rememberMe) throws RemoteException;
}
