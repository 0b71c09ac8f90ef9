// Stands in for com.google.android.gms.internal.measurement.zzcl: the initialization parameters of app measurement (plain data; no Play services here).
package com.google.android.gms.internal.measurement;

public class zzcl {
    final long origin;
    final long timestamp;
    final boolean dataCollectionDefault;
    final String origin2;
    final String screenName;
    final String appId;
    final android.os.Bundle params;
    final String measurementVersion;

    public zzcl(long origin, long timestamp, boolean dataCollectionDefault, String origin2, String screenName, String appId, android.os.Bundle params, String measurementVersion) {
        this.origin = origin;
        this.timestamp = timestamp;
        this.dataCollectionDefault = dataCollectionDefault;
        this.origin2 = origin2;
        this.screenName = screenName;
        this.appId = appId;
        this.params = params;
        this.measurementVersion = measurementVersion;
    }
}
