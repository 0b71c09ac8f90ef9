// Stands in for com.google.android.gms.auth.api.signin.internal.SignInConfiguration: the options of a sign-in and the app that asks (plain data; no Play services here).
package com.google.android.gms.auth.api.signin.internal;

public class SignInConfiguration {
    final String consumerPkgName;
    final com.google.android.gms.auth.api.signin.GoogleSignInOptions googleSignInOptions;

    public SignInConfiguration(String consumerPkgName, com.google.android.gms.auth.api.signin.GoogleSignInOptions googleSignInOptions) {
        this.consumerPkgName = consumerPkgName;
        this.googleSignInOptions = googleSignInOptions;
    }
}
