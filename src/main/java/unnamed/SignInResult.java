/*
 * ApiResult that carries a Google sign-in account together with the Status of the attempt. Both
 * are stored exactly as passed, so either is null if the caller passed null.
 */
package unnamed;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public class SignInResult implements ApiResult {
    private final GoogleSignInAccount account;
    private final Status status;

    public SignInResult(final GoogleSignInAccount account,
                        final Status status) {
        this.account = account;
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public GoogleSignInAccount getAccount() {
        return account;
    }
}
