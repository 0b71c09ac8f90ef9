package unnamed;

import net.syronix.metatrader4.tools.Settings;

/**
 * The push switch in the app settings. While pushes are switched off, the tokens and messages
 * that Firebase delivers are ignored.
 */
public class ConfigLoader {
    private static final String KEY_ENABLED = "GCM.Enabled";

    public boolean isBlocked() {
        // A missing setting counts as enabled, so pushes are on until the switch is first stored.
        return !Settings.getBoolean(KEY_ENABLED, true);
    }

    public void setEnabled(boolean enabled) {
        Settings.putBoolean(KEY_ENABLED, enabled);
    }
}
