/*
 * Both operations first confirm that the binder caller's UID belongs to Google Play services, and
 * throw SecurityException otherwise. clearAccount then clears stored sign-in data.
 * signOutOrRevokeAccess builds a GoogleSignInClient from cached options and either revokes access
 * or signs out.
 */
package unnamed;

import android.content.Context;
import android.os.Binder;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class SignInServiceImpl extends SignInServiceBase {
    private final Context context;

    public SignInServiceImpl(Context context) {
        this.context = context;
    }

    private final void checkCallerIsGooglePlayServices() {
        // Binder.getCallingUid reflects the remote caller only during an incoming binder
        // transaction; on a purely local call it returns this process's own UID.
        if (!GooglePlayUidChecker.isGooglePlayServicesUid(this.context, Binder.getCallingUid())) {
            throw new SecurityException("Calling UID " + Binder.getCallingUid() + " is not Google Play services.");
        }
    }

    @Override
    public final void clearAccount() {
        this.checkCallerIsGooglePlayServices();
        SignInStorage.getInstance(this.context).clear();
    }

    @Override
    public final void signOutOrRevokeAccess() {
        this.checkCallerIsGooglePlayServices();
        SignInCache signinCache = SignInCache.getInstance(this.context);
        GoogleSignInAccount account = signinCache.getAccount();
        // DEFAULT_SIGN_IN is used when no account is cached; cached options replace it only when
        // an account exists.
        GoogleSignInOptions gso = GoogleSignInOptions.DEFAULT_SIGN_IN;
        if (account != null) {
            gso = signinCache.getOptions();
        }

        com.google.android.gms.auth.api.signin.GoogleSignInClient googleSignInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this.context, gso);
        // With a cached account, access is revoked; without one, the client only signs out.
        if (account != null) {
            googleSignInClient.revokeAccess();
        } else {
            googleSignInClient.signOut();
        }
    }
}
