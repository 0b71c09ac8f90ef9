/*
 * Handles each TokenRequest model by posting its id to the status endpoint on the configured
 * server host. The query is built with a SignedQueryBuilder after every RequestDecorator in the
 * set has worked on it, and nothing is sent when the id or the auth token is empty. I/O failures
 * are logged and not rethrown, so a failed send does not reach the caller.
 */
package unnamed;

import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Set;

import net.syronix.channels.SignedQueryBuilder;

public class MqIdSender extends ModelRequestTask<TokenRequest> {

    private final Set<RequestDecorator> requestDecorators;
    private final ServerConfig serverConfig;
    private final HttpClient httpClient;
    private final AuthTokenProvider authTokenProvider;
    private final ChatLogger chatLogger;


    public MqIdSender(
            HttpClient httpClient,
            ServerConfig serverConfig,
            AuthTokenProvider authTokenProvider,
            ChatLogger chatLogger,
            Set<RequestDecorator> requestDecorators) {
        this.httpClient = httpClient;
        this.serverConfig = serverConfig;
        this.authTokenProvider = authTokenProvider;
        this.chatLogger = chatLogger;
        this.requestDecorators = requestDecorators;
    }

    private SignedQueryBuilder createRequestBuilder() {
        var builder = new SignedQueryBuilder();
        // Decorators run in the set's iteration order, and each one receives the same builder.
        for (RequestDecorator decorator : requestDecorators) {
            decorator.decorate(builder);
        }
        return builder;
    }

    private void sendMqId(String mqId, String host) throws IOException {
        if (TextUtils.isEmpty(mqId) || TextUtils.isEmpty(authTokenProvider.get())) {
            return;
        }

        String query = createRequestBuilder().buildTokenQuery(mqId);
        HttpURLConnection result = httpClient.post("https://" + host + "/api/users/status", query);

        if (result == null) {
            return;
        }

        try {
            // Reading the response code waits for the server's reply; the code itself is
            // discarded, and the finally block disconnects even when the read throws.
            result.getResponseCode();
        } finally {
            result.disconnect();
        }
    }

    @Override
    protected Class<TokenRequest> getModelClass() {
        return TokenRequest.class;
    }

    @Override
    protected void handleItem(TokenRequest model) {
        try {
            sendMqId(model.getId(), serverConfig.getHost());
        } catch (IOException cause) {
            chatLogger.log("Chat", "unable to send MqID");
        }
    }

}
