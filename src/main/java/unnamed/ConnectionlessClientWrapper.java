/*
 * Adapts an ExecutingClient to the ConnectionlessClient type. The looper and task execution are
 * forwarded to the wrapped client. The superclass is given the message used for methods that a
 * connectionless client does not support.
 */
package unnamed;

import android.os.Looper;

import org.checkerframework.checker.initialization.qual.NotOnlyInitialized;

public final class ConnectionlessClientWrapper<O extends ApiSpec.ApiOptions> extends ConnectionlessClient {
    @NotOnlyInitialized
    private final ExecutingClient<O> client;

    public ConnectionlessClientWrapper(ExecutingClient<O> executingClient) {
        super("Method is not supported by connectionless client. APIs supporting connectionless client must not call this method.");
        this.client = executingClient;
    }

    @Override
    public final Looper getLooper() {
        return this.client.getLooper();
    }

    @Override
    public final <A extends ApiSpec.ApiClient, T extends com.google.android.gms.common.api.internal.b<? extends ApiResult, A>> T execute(T task) {
        // The task goes to the wrapped client unchanged, and whatever that client returns is
        // handed back.
        return this.client.executeTask(task);
    }
}
