/*
 * Defers one remote query for conditional user properties, filtered by a name and an origin
 * string. doExecute fetches the service from the owning MeasurementService and passes the
 * BundleResult along so the service can answer into it; onFinish instead hands that same callback
 * a null result.
 */
package unnamed;

import android.os.RemoteException;

final class ConditionalPropertiesTask extends ServiceCallTask {

  final MeasurementService owner;
  final String propName;
  final String propOrigin;
  final BundleResult callback;

  ConditionalPropertiesTask(
      MeasurementService service, String propName, String str, BundleResult bundleResult) {
    super(service, true);
    this.owner = service;
    this.propName = propName;
    this.propOrigin = str;
    this.callback = bundleResult;
  }

  @Override
  final void doExecute() throws RemoteException {
    AnalyticsProvider.checkNotNull(MeasurementService.getService(owner))
        .getConditionalUserProperties(propName, propOrigin, callback);
  }

  @Override
  protected final void onFinish() {
    // Whenever the base task calls this, the waiting BundleResult receives null instead of a
    // bundle.
    callback.setResult(null);
  }
}
