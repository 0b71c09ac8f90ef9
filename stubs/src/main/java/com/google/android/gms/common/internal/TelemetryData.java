// Stands in for com.google.android.gms.common.internal.TelemetryData: a batch of logged Play services calls (plain data; no Play services here).
package com.google.android.gms.common.internal;

public class TelemetryData {
    final int telemetryConfigVersion;
    final java.util.List<MethodInvocation> methodInvocations;

    public TelemetryData(int telemetryConfigVersion, java.util.List<MethodInvocation> methodInvocations) {
        this.telemetryConfigVersion = telemetryConfigVersion;
        this.methodInvocations = methodInvocations;
    }
}
