/*
 * Handles a Google sign-in result model. It authenticates with the model's auth data, logs the
 * outcome, and publishes one event of 1020 and 8 with a third value chosen by the outcome. A
 * result of -1 publishes 6 or 8, depending on the model's own result code. A result of -4
 * publishes 4. Every other result, and a network failure, publishes 0.
 */
package unnamed;

import android.text.TextUtils;

import java.io.IOException;

import net.syronix.channels.AuthApiClient;
import net.syronix.channels.Publisher;

public class GoogleRegistrationHandler extends ModelRequestTask<GoogleSignInResult> {
    private final AuthApiClient accounts;
    private final ChatLogger logger;
    private final PreferenceStore settings;

    public GoogleRegistrationHandler(AuthApiClient accounts, ChatLogger logger, PreferenceStore settings) {
        this.accounts = accounts;
        this.logger = logger;
        this.settings = settings;
    }

    @Override
    protected Class<GoogleSignInResult> getModelClass() {
        return GoogleSignInResult.class;
    }

    @Override
    protected void handleItem(GoogleSignInResult model) {
        try {
            int result = accounts.authenticate(model.getAuthData());
            if (result == -1) {
                // The success line is logged only when the model carries a login.
                if (!TextUtils.isEmpty(model.getLogin())) {
                    this.logger.log("Chat", "Google auth success, login: " + model.getLogin());
                }

                // Here the model's result code, not the authenticate result, decides: -4 or -5
                // publish 8 and anything else publishes 6. For example, code -5 publishes (1020,
                // 8, 8).
                if (model.getResultCode() == -4 || model.getResultCode() == -5) {
                    Publisher.publish(1020, 8, 8, null);
                } else {
                    Publisher.publish(1020, 8, 6, null);
                }

            } else if (result == -4) {
                this.logger.log("Chat", "Google login. Account already exist email: " + model.getLogin());
                Publisher.publish(1020, 8, 4, null);

            } else if (result == 403 || result == 500) {
                this.logger.log("Chat", "Google registration error");
                Publisher.publish(1020, 8, 0, null);

            } else {
                Publisher.publish(1020, 8, 0, null);

            }
        } catch (IOException ex) {
            this.logger.log("Chat", "unable to register account: network error");
            Publisher.publish(1020, 8, 0, null);

        }
    }
}
