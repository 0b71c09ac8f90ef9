// Stands in for com.google.android.gms.common.GoogleApiAvailabilityLight: says whether Play services (of a least version) are usable; here they always are.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailabilityLight {
    GoogleApiAvailabilityLight() {
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Ignores minApkVersion, unlike the real check.
     */
    public int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}
