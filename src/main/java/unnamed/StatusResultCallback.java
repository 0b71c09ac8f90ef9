package unnamed;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

/**
 * Forwards a sign-in status to the owning task.
 */
final class StatusResultCallback extends StubSignInCallback {
    final StatusTask owner;

    StatusResultCallback(StatusTask task) {
        super();
        owner = task;
    }

    @Override
    public final void onStatus(Status status) throws RemoteException {
        // Each status received completes the owning task.
        owner.complete(status);
    }
}
