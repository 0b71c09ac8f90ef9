// Stands in for com.google.android.gms.internal.auth_api.zbu: a request that carries a credential (plain data; no Play services here).
package com.google.android.gms.internal.auth_api;

public class zbu {
    final com.google.android.gms.auth.api.credentials.Credential credential;

    public zbu(com.google.android.gms.auth.api.credentials.Credential credential) {
        this.credential = credential;
    }
}
