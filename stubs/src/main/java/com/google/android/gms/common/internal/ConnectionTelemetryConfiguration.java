// Stands in for com.google.android.gms.common.internal.ConnectionTelemetryConfiguration: the telemetry settings of one connection (plain data; no Play services here).
package com.google.android.gms.common.internal;

public class ConnectionTelemetryConfiguration {
    final RootTelemetryConfiguration rootTelemetryConfiguration;
    final boolean methodInvocationTelemetryEnabled;
    final boolean methodTimingTelemetryEnabled;
    final int[] methodInvocationMethodKeyAllowlist;
    final int maxMethodInvocationsLogged;
    final int[] methodInvocationMethodKeyDisallowlist;

    public ConnectionTelemetryConfiguration(RootTelemetryConfiguration rootTelemetryConfiguration, boolean methodInvocationTelemetryEnabled, boolean methodTimingTelemetryEnabled, int[] methodInvocationMethodKeyAllowlist, int maxMethodInvocationsLogged, int[] methodInvocationMethodKeyDisallowlist) {
        this.rootTelemetryConfiguration = rootTelemetryConfiguration;
        this.methodInvocationTelemetryEnabled = methodInvocationTelemetryEnabled;
        this.methodTimingTelemetryEnabled = methodTimingTelemetryEnabled;
        this.methodInvocationMethodKeyAllowlist = methodInvocationMethodKeyAllowlist;
        this.maxMethodInvocationsLogged = maxMethodInvocationsLogged;
        this.methodInvocationMethodKeyDisallowlist = methodInvocationMethodKeyDisallowlist;
    }
}
