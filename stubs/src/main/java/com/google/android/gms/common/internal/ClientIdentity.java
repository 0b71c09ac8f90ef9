// Stands in for com.google.android.gms.common.internal.ClientIdentity: the app that called a Play services API (plain data; no Play services here).
package com.google.android.gms.common.internal;

public class ClientIdentity {
    final int uid;
    final String packageName;

    public ClientIdentity(int uid, String packageName) {
        this.uid = uid;
        this.packageName = packageName;
    }
}
