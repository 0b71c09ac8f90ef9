package unnamed;

import android.content.Context;

import net.syronix.metatrader4.tools.Settings;

/**
 * Gives the login that ChatRepository.setCurrentLogin last bound the chat to.
 */
public class StorageDirs implements AccountInfoProvider {
    /**
     * This is the same key that the login is stored under when the chat is bound.
     */
    public static final String KEY_ACCOUNT = "Chat.AccountId";

    private final Context context;

    public StorageDirs(Context context) {
        this.context = context;
    }

    @Override
    public String getAccountId() {
        // Null when no login has been bound yet.
        String login = Settings.getString(KEY_ACCOUNT, null);
        if (login == null)
            return null;
        // Only a decimal login is passed on; the engine parses it as a number.
        for (int i = 0; i < login.length(); i++) {
            if (!Character.isDigit(login.charAt(i)))
                return null;
        }
        return login;
    }
}
