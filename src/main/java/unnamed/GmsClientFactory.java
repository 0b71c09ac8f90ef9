/*
 * Client builder that creates a SignInApiClient from the connection arguments after casting the
 * generic options to SignInClientOptions.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

final class GmsClientFactory extends ApiDefinition.ApiClientBuilder {
    @Override
    @NonNull
    public final ApiDefinition.ApiConnection createClient(@NonNull Context context, @NonNull Looper looper, @NonNull ClientSettings clientSettings, @NonNull Object options, @NonNull ConnectionFailedListener connectionFailedListener, @NonNull ConnectionCallbacks connectionCallbacks) {
        // A ClassCastException is thrown if options of any other type are passed.
        SignInClientOptions safeOptions = (SignInClientOptions) options;
        return new SignInApiClient(context, looper, clientSettings, safeOptions, connectionFailedListener, connectionCallbacks);
    }
}
