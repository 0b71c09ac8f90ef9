package unnamed;

import android.os.Bundle;

import androidx.navigation.NavOptions;

import net.syronix.metatrader4.R;

/**
 * Opens the chat account's login dialog (ChatLoginDialog, the nav_chat_login destination) in the
 * main panel, in registration mode or in sign-in mode. The same object serves the main screen, the
 * chat lists' sign-in buttons and the login dialog's own switch between the two modes.
 */
public class LoginManager implements SignInHandler, LoginModeSwitcher {
    private final ConnectionBridge navigator;

    /**
     * Only the navigator is kept.
     */
    public LoginManager(TabletLayoutStatus authStatus, Hasher analytics, ConnectionBridge navigator) {
        this.navigator = navigator;
    }

    /**
     * The dialog reads the "registration" argument: true opens the registration stage, false
     * the sign-in stage. A login dialog already open is replaced, so switching modes from the
     * dialog leaves one dialog.
     */
    public void showLogin(boolean registration) {
        Bundle args = new Bundle();
        args.putBoolean("registration", registration);
        // The inclusive pop removes an open login dialog first, so Back from the new one never
        // reopens the other mode.
        NavOptions options = new NavOptions.Builder()
                .setPopUpTo(R.id.nav_chat_login, true)
                .build();
        // R.id.content is the main panel that hosts the dialog.
        navigator.navigateWithOptions(R.id.content, R.id.nav_chat_login, args, options);
    }

    /**
     * Both entry points behave the same; the caller alone picks the mode.
     */
    @Override
    public void handleSignIn(boolean registration) {
        showLogin(registration);
    }

    @Override
    public void switchTo(boolean registration) {
        showLogin(registration);
    }
}
