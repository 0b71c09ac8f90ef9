// Stands in for com.google.android.gms.internal.auth_api.zbp: a request that carries a credential (plain data; no Play services here).
package com.google.android.gms.internal.auth_api;

public class zbp {
    final com.google.android.gms.auth.api.credentials.Credential credential;

    public zbp(com.google.android.gms.auth.api.credentials.Credential credential) {
        this.credential = credential;
    }
}
