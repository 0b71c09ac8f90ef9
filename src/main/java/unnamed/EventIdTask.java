/*
 * Asks the measurement service behind the owner to generate an event ID into the given callback.
 * When the task finishes through onFinish, it answers the same callback with a null result.
 */
package unnamed;

import android.os.RemoteException;

/* package */
final class EventIdTask extends GuardedTask {
    final MeasurementService owner;
    final BundleResult callback;

    EventIdTask(
            MeasurementService service, BundleResult callback) {
        super(service, true);
        owner = service;
        this.callback = callback;
    }

    @Override
    final void doExecute() throws RemoteException {
        AnalyticsProvider.checkNotNull(MeasurementService.getService(owner)).generateEventId(callback);
    }

    @Override
    protected final
    void onFinish() {
        callback.onResult(null);
    }
}
