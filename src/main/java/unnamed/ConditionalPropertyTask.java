/*
 * Task that sends its bundle as a conditional user property to the measurement service. It also
 * passes the startTime it inherits from GuardedTask.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

final class ConditionalPropertyTask extends GuardedTask {
    final MeasurementService owner;

    final Bundle extras;

    ConditionalPropertyTask(MeasurementService owner, Bundle extras) {
        super(owner, true);
        this.owner = owner;
        this.extras = extras;
    }

    @Override
    final void doExecute() throws RemoteException {
        AnalyticsProvider.require(MeasurementService.getService(owner)).setConditionalUserProperty(this.extras, startTime);
    }
}
