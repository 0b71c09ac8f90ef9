/*
 * Builds the client connection for the API: a casts the options object to ClientOptions and
 * returns a new ServiceClient with the given context, looper, settings and both callbacks.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

final class ClientBuilder extends ClientApi.ApiClientBuilder {
    @Override
    public final ClientApi.ApiConnection a(
            Context context, Looper looper, ClientSettings clientSettings,
            Object options, ConnectionFailedListener connectionFailedListener,
            ConnectionCallbacks connectionCallbacks) {
        // Any options object that is not a ClientOptions throws ClassCastException here.
        ClientOptions clientOptions = (ClientOptions) options;
        return new ServiceClient(context, looper, clientSettings, clientOptions,
                connectionFailedListener, connectionCallbacks);
    }
}
