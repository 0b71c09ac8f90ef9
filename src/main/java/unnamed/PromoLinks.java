package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import net.syronix.metatrader4.tools.Journal;

/**
 * The About page's "Try MetaTrader 5" item: opens the MetaTrader 5 app when it is installed,
 * otherwise its store page (the store app, or the web page without one).
 */
public final class PromoLinks {
    private static final String METATRADER5_PACKAGE = "net.syronix.metatrader5";

    private PromoLinks() {
    }

    public static void openMetaTrader5(Activity activity) {
        if (activity == null) {
            return;
        }
        // Null when the app is not installed or has no launcher activity.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(METATRADER5_PACKAGE);
        if (launch != null) {
            activity.startActivity(launch);
            return;
        }
        try {
            // The market scheme needs a store app; without one this throws
            // ActivityNotFoundException.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + METATRADER5_PACKAGE)));
        } catch (ActivityNotFoundException ex) {
            Journal.add("Android", "Unable to open market application");
            try {
                // Falls back to the store's web page in a browser.
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + METATRADER5_PACKAGE)));
            } catch (ActivityNotFoundException ignored) {
                // no browser either
            }
        }
    }
}
