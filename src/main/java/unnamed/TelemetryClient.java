/*
 * A telemetry client built on a static ApiDescriptor named "ClientTelemetry.API" with its own
 * client builder and key. It is created with the given options and the default task config.
 * sendTelemetry fills a call builder and submits the result through submitCall.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.common.internal.TelemetryData;

public final class TelemetryClient extends ClientTask<TelemetryOptions> implements TelemetrySender {
    private static final ApiDescriptor.ClientKey<TelemetryServiceClient> clientKey;
    private static final ApiDescriptor.ApiClientBuilder<TelemetryServiceClient, TelemetryOptions> clientBuilder;
    private static final ApiDescriptor<TelemetryOptions> API;
    public static final int API_LEVEL = 0;

    static {
        clientKey = new ApiDescriptor.ClientKey<>();
        clientBuilder = new ClientBuilder();
        API = new ApiDescriptor<>("ClientTelemetry.API", clientBuilder, clientKey);
    }

    public TelemetryClient(Context context, TelemetryOptions options) {
        super(context, API, options, ClientTask.Config.DEFAULT);
    }

    @Override
    public final p42<Void> sendTelemetry(TelemetryData data) {
        // The builder receives TelemetryFeatures.ALL, false and a TelemetryAcceptor wrapping the
        // data before it is built and submitted.
        com.google.android.gms.common.api.internal.d.a builder = com.google.android.gms.common.api.internal.d.a();
        builder.d(TelemetryFeatures.ALL);
        builder.c(false);
        builder.b(new TelemetryAcceptor(data));
        return submitCall(builder.a());
    }
}
