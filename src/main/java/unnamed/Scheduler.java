package unnamed;

import net.syronix.metatrader4.tools.Settings;

/**
 * Reads the MQID that the terminal keeps in its settings.
 */
public class Scheduler implements AuthTokenProvider {

    @Override
    public String get() {
        // Read from Settings on each call, so a changed value is picked up.
        return Settings.getGcmUid();
    }
}
