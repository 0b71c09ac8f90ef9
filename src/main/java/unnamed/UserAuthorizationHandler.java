/*
 * Handles credential verification requests: checks the login and password against the configured
 * server address, then logs or publishes the returned status.
 */
package unnamed;

import java.io.IOException;

import net.syronix.channels.AuthApiClient;
import net.syronix.channels.Publisher;

public class UserAuthorizationHandler extends ModelRequestTask<VerifyCredentialsRequest> {
    private final Logger logger;
    private final AuthApiClient authorizer;
    private final ServerConfig addressProvider;

    public UserAuthorizationHandler(Logger logger, AuthApiClient authorizer, ServerConfig addressConfig) {
        this.logger = logger;
        this.authorizer = authorizer;
        addressProvider = addressConfig;
    }

    @Override
    protected Class<VerifyCredentialsRequest> getModelClass() {
        return VerifyCredentialsRequest.class;
    }

    @Override
    protected void handleItem(VerifyCredentialsRequest request) {
        // Stays 0 if checkStatus throws IOException, which is logged, so that case reaches the
        // else branch and publishes 0.
        int status = 0;
        String server = addressProvider.getAddress();
        try {
            status = authorizer.checkStatus(request.getLogin(),
                    request.getPassword(), server);
        } catch (IOException e) {
            logger.log("Chat", "unable to authorize user: \""
                    + request.getLogin() + "\" at " + server
                    + " [" + e.getMessage() + "]");
        }
        // Only -2 and -1 are logged; every other status, including 0, is passed as the last
        // argument of Publisher.publish.
        if (status == -2) {
            logger.log("Chat", "authorize user: " + request.getLogin()
                    + "; no mqid, notifications are disabled");
        } else if (status == -1) {
            logger.log("Chat", "authorize user: " + request.getLogin());
        } else {
            Publisher.publish(1020, 8, 0, status);
        }
    }
}
