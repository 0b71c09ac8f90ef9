/*
 * Binder callback interface delivering sign-in, sign-out and revoke results with their Status;
 * each method may throw RemoteException across the process boundary.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public interface SignInCallbacks extends IInterface {
    void onSignInResult(GoogleSignInAccount account, Status status)
            throws RemoteException;

    void onSignOutResult(Status status)
            throws RemoteException;

    void onRevokeResult(Status status) throws RemoteException;
}
