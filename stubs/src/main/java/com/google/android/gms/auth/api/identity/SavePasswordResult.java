// Stands in for com.google.android.gms.auth.api.identity.SavePasswordResult: the outcome of a save-password request (plain data; no Play services here).
package com.google.android.gms.auth.api.identity;

public class SavePasswordResult {
    final android.app.PendingIntent pendingIntent;

    public SavePasswordResult(android.app.PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public android.app.PendingIntent getPendingIntent() {
        return pendingIntent;
    }
}
