// Stands in for com.google.android.gms.auth.api.identity.AuthorizationResult: the outcome of an authorization request (plain data; no Play services here).
package com.google.android.gms.auth.api.identity;

public class AuthorizationResult {
    final String accessToken;
    final String idToken;
    final String serverAuthCode;
    final java.util.List<String> grantedScopes;
    final com.google.android.gms.auth.api.signin.GoogleSignInAccount googleSignInAccount;
    final android.app.PendingIntent pendingIntent;

    public AuthorizationResult(String accessToken, String idToken, String serverAuthCode, java.util.List<String> grantedScopes, com.google.android.gms.auth.api.signin.GoogleSignInAccount googleSignInAccount, android.app.PendingIntent pendingIntent) {
        this.accessToken = accessToken;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
        this.grantedScopes = grantedScopes;
        this.googleSignInAccount = googleSignInAccount;
        this.pendingIntent = pendingIntent;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public java.util.List<String> getGrantedScopes() {
        return grantedScopes;
    }

    public android.app.PendingIntent getPendingIntent() {
        return pendingIntent;
    }
}
