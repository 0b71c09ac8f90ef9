// Stands in for com.google.android.gms.common.internal.RootTelemetryConfiguration: the telemetry settings Play services hands out (plain data; no Play services here).
package com.google.android.gms.common.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class RootTelemetryConfiguration implements Parcelable {
    final int version;
    final boolean methodInvocationTelemetryEnabled;
    final boolean methodTimingTelemetryEnabled;
    final int batchPeriodMillis;
    final int maxMethodInvocationsInBatch;

    public RootTelemetryConfiguration(int version, boolean methodInvocationTelemetryEnabled, boolean methodTimingTelemetryEnabled, int batchPeriodMillis, int maxMethodInvocationsInBatch) {
        this.version = version;
        this.methodInvocationTelemetryEnabled = methodInvocationTelemetryEnabled;
        this.methodTimingTelemetryEnabled = methodTimingTelemetryEnabled;
        this.batchPeriodMillis = batchPeriodMillis;
        this.maxMethodInvocationsInBatch = maxMethodInvocationsInBatch;
    }

    public int getVersion() {
        return version;
    }

    public boolean getMethodInvocationTelemetryEnabled() {
        return methodInvocationTelemetryEnabled;
    }

    public boolean getMethodTimingTelemetryEnabled() {
        return methodTimingTelemetryEnabled;
    }

    public int getBatchPeriodMillis() {
        return batchPeriodMillis;
    }

    public int getMaxMethodInvocationsInBatch() {
        return maxMethodInvocationsInBatch;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        // The booleans travel as ints 1 and 0 and are read back with != 0. The layout is a plain
        // fixed order, unlike the SafeParcelable format of the real class, so parcels from Play
        // services cannot be read here.
        dest.writeInt(methodInvocationTelemetryEnabled ? 1 : 0);
        dest.writeInt(methodTimingTelemetryEnabled ? 1 : 0);
        dest.writeInt(batchPeriodMillis);
        dest.writeInt(maxMethodInvocationsInBatch);
    }

    public static final Creator<RootTelemetryConfiguration> CREATOR = new Creator<RootTelemetryConfiguration>() {
        @Override
        public RootTelemetryConfiguration createFromParcel(Parcel in) {
            return new RootTelemetryConfiguration(in.readInt(), in.readInt() != 0, in.readInt() != 0, in.readInt(), in.readInt());
        }

        @Override
        public RootTelemetryConfiguration[] newArray(int size) {
            return new RootTelemetryConfiguration[size];
        }
    };
}
