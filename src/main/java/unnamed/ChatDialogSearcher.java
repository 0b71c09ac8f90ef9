package unnamed;

import java.io.IOException;

import net.syronix.channels.AuthApiClient;
import net.syronix.channels.Publisher;

/**
 * Registers a chat account from a Google sign-in. When the account exists already, the Google
 * sign-in is completed instead. The outcome is published as a 1020/8 event.
 */
public class ChatDialogSearcher extends ModelRequestTask<CheckAccountRequest> {
    private final AuthApiClient accounts;
    private final ChatLogger logger;
    private final GoogleRegistrationHandler signIn;
    private final EventBus events;

    public ChatDialogSearcher(AuthApiClient accounts, ChatLogger logger, GoogleRegistrationHandler signIn,
                              EventBus events) {
        this.accounts = accounts;
        this.logger = logger;
        this.signIn = signIn;
        this.events = events;
    }

    @Override
    protected Class<CheckAccountRequest> getModelClass() {
        return CheckAccountRequest.class;
    }

    @Override
    protected void handleItem(CheckAccountRequest request) {
        int result;
        try {
            result = accounts.registerWithGgToken(request.getLogin(), request.getToken());
        } catch (IOException e) {
            logger.log("Chat", "unable to register account: network error");
            Publisher.publish(1020, 8, 0, null);
            return;
        }
        // -1 and -2 are a registered account (-2: without MQID); -4 an account that exists.
        if (result == -1 || result == -2) {
            logger.log("Chat", "Google registration success, login: " + request.getLogin());
            // The analytics event is posted only on success.
            events.post(new AnalyticsEvent("Chat Registration"));
            Publisher.publish(1020, 8, 6, null);
        } else if (result == -4) {
            // An existing account is passed to the sign-in handler with the same token, login and
            // result -4. Nothing is published here.
            signIn.handleItem(new GoogleSignInResult(request.getToken(), request.getLogin(), result));
        } else {
            logger.log("Chat", "Google registration error");
            // Any other result code is published unchanged as arg2.
            Publisher.publish(1020, 8, result, null);
        }
    }
}
