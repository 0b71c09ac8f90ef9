/*
 * Builds an API connection. buildClient constructs com.google.android.gms.signin.internal.a from
 * the context, the looper, a true flag, the settings, the result of that class's static m0 applied
 * to the settings, and both listeners.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

final class SignInClientBuilder extends ApiDescriptor.ApiClientBuilder {
    @Override
    public final ApiDescriptor.ApiConnection buildClient(Context context, Looper looper, ConnectionSettings settings,
                                           Object options,
                                           ApiClient.ClientConnectionFailedListener listener,
                                           ApiClient.ClientConnectionCallbacks callbacks) {
        // The options are cast, so options of another type throw a ClassCastException here.
        SignInConfig signInOptions = (SignInConfig) options;
        return new com.google.android.gms.signin.internal.a(context, looper, true, settings,
                com.google.android.gms.signin.internal.a.m0(settings), listener, callbacks);
    }
}
