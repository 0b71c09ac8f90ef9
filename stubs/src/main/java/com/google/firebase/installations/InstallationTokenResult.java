// Stands in for com.google.firebase.installations.InstallationTokenResult: an installation's auth token and its lifetime.
package com.google.firebase.installations;

public abstract class InstallationTokenResult {
    public abstract String getToken();

    public abstract long getTokenExpirationTimestamp();

    public abstract long getTokenCreationTimestamp();
}
