package unnamed;

import net.syronix.metatrader4.tools.Settings;

/**
 * Keeps this install's push registration token in the app settings.
 */
public class ThreadHelper implements TokenSource, RegistrationIdStore {
    private static final String KEY = "GCM.RegistrationId";

    @Override
    public String getId() {
        return Settings.getString(KEY, null);
    }

    @Override
    public void setId(String id) {
        Settings.putString(KEY, id);
    }

    @Override
    public String getToken() {
        // Token and id are one setting, null until setId stores one.
        return getId();
    }
}
