/*
 * Sends TelemetryData and reports completion through a Task with no result value.
 */
package unnamed;

import com.google.android.gms.common.internal.TelemetryData;

public interface TelemetryService {
    Task<Void> sendTelemetry(TelemetryData data);
}
