// Stands in for com.google.android.gms.auth.api.signin.GoogleSignIn: Google sign-in entry points; nobody is signed in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** CommonStatusCodes.SIGN_IN_REQUIRED */
    private static final int SIGN_IN_REQUIRED = 4;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /**
     * Always null, whereas the real call returns any stored signed-in account.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }

    /** The result of the sign-in screen: always "sign-in required", as no account signs in here. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return Tasks.forException(new ApiException(new Status(SIGN_IN_REQUIRED)));
    }
}
