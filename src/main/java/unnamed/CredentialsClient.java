/*
 * Client for the credentials service that carries its options to the service as a bundle. The
 * constructor copies the given options, or the default ones when null, into a builder, gives them
 * a fresh session token and keeps the rebuilt result. The overrides return the service's interface
 * descriptor and start action, and wrap the binder received on connection in a
 * CredentialsServiceProxy.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class CredentialsClient extends com.google.android.gms.common.internal.c {
    private final AuthApi.CredentialsOptions options;

    public CredentialsClient(Context context, Looper looper, ClientSettings clientSettings, AuthApi.CredentialsOptions credentialsOptions, ApiClient.ClientConnectionCallbacks connectionCallbacks, ApiClient.ClientConnectionFailedListener failedListener) {
        super(context, looper, 68, clientSettings, connectionCallbacks, failedListener);
        AuthApi.CredentialsOptions.Builder builder;
        if (credentialsOptions == null) {
            credentialsOptions = AuthApi.CredentialsOptions.DEFAULT;
        }
        builder = new AuthApi.CredentialsOptions.Builder(credentialsOptions);
        // Each client instance gets its own token from TokenGenerator, and the caller's options
        // object is left as it was.
        builder.setSessionToken(TokenGenerator.generateToken());
        this.options = new AuthApi.CredentialsOptions(builder);
    }

    @Override
    protected final Bundle A() {
        // These options, with the generated token, are what the service receives as a bundle.
        return this.options.toBundle();
    }

    @Override
    protected final String E() {
        return "com.google.android.gms.auth.api.credentials.internal.ICredentialsService";
    }

    @Override
    protected final String F() {
        return "com.google.android.gms.auth.api.credentials.service.START";
    }

    @Override
    public final int l() {
        return 12800000;
    }

    @Override
    protected final IInterface s(IBinder iBinder) {
        // A null binder yields null instead of a proxy.
        if (iBinder == null) {
            return null;
        }
        // queryLocalInterface returns an object only when the binder lives in this process under
        // this descriptor; that object is used directly, otherwise a new proxy wraps the remote
        // binder.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
        if (queryLocalInterface instanceof CredentialsServiceProxy) {
            return (CredentialsServiceProxy) queryLocalInterface;
        }
        return new CredentialsServiceProxy(iBinder);
    }
}
