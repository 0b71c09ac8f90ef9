/*
 * Task that forwards one analytics event, with its origin, parameter bundle and two flags, to the
 * service obtained through AnalyticsProvider, stamped with the given time or the task's start
 * time.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

final class BundleEventTask extends GuardedTask {
  final MeasurementService appMeasurement;
  final Long timestamp;
  final String eventName;
  final String eventOrigin;
  final Bundle params;
  final boolean isDefaultEvent;
  final boolean isUserProperty;

  BundleEventTask(
          MeasurementService appMeasurement, Long timestamp,
          String eventName, String eventOrigin,
          Bundle bundle, boolean z, boolean z2) {
    super(appMeasurement, true);
    this.appMeasurement = appMeasurement;
    this.timestamp = timestamp;
    this.eventName = eventName;
    this.eventOrigin = eventOrigin;
    this.params = bundle;
    // z is stored as isUserProperty and z2 as isDefaultEvent, and doExecute passes them to
    // logEvent in that order.
    this.isUserProperty = z;
    this.isDefaultEvent = z2;
  }

  @Override
  final void doExecute() throws RemoteException {
    // A null timestamp means the event is logged at super.startTime.
    long time = timestamp == null
            ? super.startTime
            : timestamp.longValue();
    AnalyticsProvider.getService(MeasurementService.getClient(appMeasurement)).logEvent(
            eventName, eventOrigin, params, isUserProperty, isDefaultEvent,
            time);
  }
}
