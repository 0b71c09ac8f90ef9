/*
 * Asks the owner's measurement service for the current screen class and delivers the answer
 * through the callback. onFinish completes the callback with a null result.
 */
package unnamed;

import android.os.RemoteException;

import androidx.annotation.NonNull;

final class CurrentScreenClassTask extends GuardedTask {

    final MeasurementService owner;
    final BundleResult callback;

    CurrentScreenClassTask(@NonNull MeasurementService owner, @NonNull BundleResult callback) {
        super(owner, true);
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    final void doExecute() throws RemoteException {
        // checkNotNull guards the service obtained from the owner before the remote call is made.
        NullChecks.checkNotNull(MeasurementService.accessService(this.owner)).getCurrentScreenClass(this.callback);
    }

    @Override
    protected final void onFinish() {
        BundleResult result = this.callback;
        // Completes the callback with null, so a waiting caller always receives a result.
        result.setResult(null);
    }
}
