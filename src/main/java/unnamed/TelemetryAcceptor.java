package unnamed;

import android.os.RemoteException;

import com.google.android.gms.common.internal.TelemetryData;

/**
 * Remote call that sends telemetry data to the service and then completes the task with a null
 * result.
 */
public final class TelemetryAcceptor implements RemoteAction {
    public final TelemetryData telemetryData;

    public TelemetryAcceptor(TelemetryData telemetryData) {
        this.telemetryData = telemetryData;
    }

    @Override
    public final void accept(Object client, Object completer) throws RemoteException {
        TelemetryData data = this.telemetryData;
        com.google.android.gms.common.internal.b gmsClient = (TelemetryServiceClient) client;
        int marker = TelemetryConstants.marker;
        ((TelemetryService) gmsClient.D()).sendTelemetry(data);
        ((ResultHolder) completer).setResult(null);
    }
}
