// Stands in for com.google.android.gms.auth.api.credentials.IdToken: an ID token of a saved credential (plain data; no Play services here).
package com.google.android.gms.auth.api.credentials;

public class IdToken {
    final String accountType;
    final String idToken;

    public IdToken(String accountType, String idToken) {
        this.accountType = accountType;
        this.idToken = idToken;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getIdToken() {
        return idToken;
    }
}
