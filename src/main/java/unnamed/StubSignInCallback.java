/*
 * Sign-in callback base whose three result methods all throw UnsupportedOperationException. A
 * subclass must override each result it expects to receive, because any result that reaches this
 * class fails instead of being dropped.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public class StubSignInCallback extends SignInCallbacksBase {
    @Override
    public void onSignInResult(GoogleSignInAccount account, Status status) throws RemoteException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onSignOutResult(Status status) throws RemoteException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onRevokeAccessResult(Status status) throws RemoteException {
        throw new UnsupportedOperationException();
    }
}
