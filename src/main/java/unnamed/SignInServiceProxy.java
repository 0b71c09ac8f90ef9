/*
 * Client-side Binder proxy. Each call fills a request parcel with the callbacks binder and the
 * sign-in options, then sends it under its own transaction code. Both methods declare
 * RemoteException for the caller to handle.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Binder proxy for the Google sign-in service.
 */
public final class SignInServiceProxy  extends BaseServiceProxy {
    SignInServiceProxy(IBinder iBinder) {
        // This descriptor must match the interface the remote service implements.
        super(iBinder, "com.google.android.gms.auth.api.signin.internal.ISignInService");
    }

    public final void signIn(SignInCallbacks callbacks, GoogleSignInOptions googleSignInOptions) throws RemoteException {
        Parcel b = obtainRequest();
        // Callbacks are written before the options, and the remote side reads them in that order.
        ParcelWriter.writeInterface(b, callbacks);
        ParcelWriter.writeParcelable(b, googleSignInOptions);
        sendTransaction(102, b);
    }

    public final void revokeAccess(SignInCallbacks callbacks, GoogleSignInOptions googleSignInOptions) throws RemoteException {
        Parcel b = obtainRequest();
        ParcelWriter.writeInterface(b, callbacks);
        ParcelWriter.writeParcelable(b, googleSignInOptions);
        sendTransaction(103, b);
    }
}
