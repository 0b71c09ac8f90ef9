/*
 * Task tied to a MeasurementService; when executed, it calls getMaxUserProperties on the service's
 * API with appId and the callback. onFinish sets the callback result to null.
 */
package unnamed;

import android.os.RemoteException;

final class ServiceCallTask extends GuardedTask {
    final MeasurementService owner;
    final String appId;
    final BundleResult callback;

    ServiceCallTask(MeasurementService measurementService, String str, BundleResult bundleResult) {
        super(measurementService, true);
        this.owner = measurementService;
        this.appId = str;
        this.callback = bundleResult;
    }

    @Override
    final void doExecute() throws RemoteException {
        AnalyticsProvider.requireNonNull(MeasurementService.getApi(this.owner)).getMaxUserProperties(this.appId, this.callback);
    }

    @Override
    protected final void onFinish() {
        this.callback.setResult(null);
    }
}
