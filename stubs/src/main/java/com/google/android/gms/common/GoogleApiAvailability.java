// Stands in for com.google.android.gms.common.GoogleApiAvailability: says Play services are usable, so the app shows its Google sign-in (which signs nobody in).
package com.google.android.gms.common;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return instance;
    }
}
