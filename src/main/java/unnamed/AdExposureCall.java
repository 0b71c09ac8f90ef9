/*
 * Runs as a guarded task that reports the start of exposure for one ad unit to the owner's
 * measurement service, passing along endTime.
 */
package unnamed;

import android.os.RemoteException;

final class AdExposureCall
    extends GuardedTask
{
  final MeasurementService owner;

  final String adUnitId;

  AdExposureCall(MeasurementService service, String adUnitId)
  {
    super(service, true);
    owner = service;
    this.adUnitId = adUnitId;
  }

  @Override
  final void doExecute()
    throws RemoteException
  {
    ArgumentChecks.checkNotNull(MeasurementService.serviceOf(owner)).beginAdUnitExposure(adUnitId, endTime);
  }
}
