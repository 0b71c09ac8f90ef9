package unnamed;

import java.io.IOException;

import net.syronix.channels.AuthApiClient;
import net.syronix.channels.Publisher;

/**
 * Registers a new chat account on the accounts web API and publishes the outcome as a 1020/8
 * event as the login dialog reads it: arg2 5 for a registered account, 4 for a login already
 * taken, otherwise 0 with the error code or HTTP status.
 */
public class ChatEngineWrapper extends ModelRequestTask<RegisterUserRequest> {
    private final AuthApiClient accounts;
    private final ChatLogger logger;

    public ChatEngineWrapper(AuthApiClient accounts, ChatLogger logger) {
        this.accounts = accounts;
        this.logger = logger;
    }

    @Override
    protected Class<RegisterUserRequest> getModelClass() {
        return RegisterUserRequest.class;
    }

    @Override
    protected void handleItem(RegisterUserRequest request) {
        int status;
        try {
            status = accounts.registerUser(request.getUserName(), request.getEmail());
        } catch (IOException e) {
            logger.log("Chat", "unable to register account: network error");
            // A network failure sends arg2 0 with no status, which tells it apart from the error
            // path below.
            Publisher.publish(1020, 8, 0, null);
            return;
        }
        // Only exactly 200 counts as registered; any other status, even another 2xx, is an error.
        if (status == 200) {
            logger.log("Chat", "account registered: " + request.getUserName());
            Publisher.publish(1020, 8, 5, null);
        } else {
            logger.log("Chat", "unable to register account [" + status + "]");
            // The raw status goes in the last argument. Only -4 maps to arg2 4 (login taken);
            // every other failure maps to 0.
            Publisher.publish(1020, 8, status == -4 ? 4 : 0, status);
        }
    }
}
