package unnamed;

import android.content.Context;
import android.os.Build;

import net.syronix.metatrader4.terminal.TerminalNotifications;
import net.syronix.metatrader4.tools.Settings;

/**
 * Work done when the main screen is created: after an Android upgrade the push registration is
 * made again, since the system may have dropped it, and the running version is remembered.
 */
public class AppStartup {
    public void init(Context context) {
        if (Settings.getLastAndroidVersion() != Build.VERSION.SDK_INT) {
            TerminalNotifications.registerPush(context);
        }
        // Saved on every start, after the check, so the next comparison sees this run's version.
        Settings.saveAndroidVersion();
    }
}
