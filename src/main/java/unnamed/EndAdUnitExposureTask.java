/*
 * When the GuardedTask runs doExecute, this fetches the service behind the stored
 * MeasurementService and ends exposure of the stored ad unit id, passing the inherited endTime
 * value.
 */
package unnamed;

import android.os.RemoteException;

/**
 * Ends the exposure of an ad unit on the measurement service.
 */
final class EndAdUnitExposureTask extends GuardedTask {
    final MeasurementService measurementService;
    final String adUnitId;


    EndAdUnitExposureTask(MeasurementService measurementService, String adUnitId) {
        super(measurementService, true);
        this.measurementService = measurementService;
        this.adUnitId = adUnitId;
    }

    @Override
    final void doExecute() throws RemoteException {
        AnalyticsProvider.forService(MeasurementService.getService(this.measurementService)).endAdUnitExposure(this.adUnitId, this.endTime);
    }
}
