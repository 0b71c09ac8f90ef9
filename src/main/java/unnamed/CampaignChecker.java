package unnamed;

import android.content.Context;

import net.syronix.metatrader4.tools.Settings;

/**
 * Asks again for the install campaign when it is still neither decoded nor loaded within the first
 * {@code period} hours after the first run; before that first run has stored its time, and after
 * the period, nothing is done.
 */
public class CampaignChecker {
    private final byte period;

    public CampaignChecker(byte period) {
        this.period = period;
    }

    public void check(Context context) {
        // -1 means the first run has not stored its time yet.
        long installTime = Settings.getLong("Install.Time", -1);
        // period is a byte, so it is at most 127 hours. For example, 24 gives 86,400,000 ms. The
        // 1000L keeps the product in long.
        if (installTime < 0 || System.currentTimeMillis() - installTime > period * 60 * 60 * 1000L) {
            return;
        }
        // Both must hold to skip. If either is missing, the worker is restarted.
        if (Settings.getBoolean("Preferential.Decoded", false) && LabeledServersLoader.isPreferentialLoaded()) {
            return;
        }
        ApiManager.getInstance(context).restart();
        ApiManager.wakeWorker();
    }
}
