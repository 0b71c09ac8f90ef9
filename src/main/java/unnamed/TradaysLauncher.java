package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import net.syronix.metatrader4.tools.Journal;

/**
 * The drawer's economic calendar item: opens the companion calendar app when it is installed,
 * otherwise its store page (the store app, or the web page without one).
 */
public final class TradaysLauncher {
    private static final String PACKAGE = "net.syronix.tradays";

    private TradaysLauncher() {
    }

    public static void open(Activity activity) {
        if (activity == null) {
            return;
        }
        // A null launch intent means the app is not installed or has no launcher activity, so the
        // store is opened instead.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(PACKAGE);
        if (launch != null) {
            FintezaEvents.openTradays();
            activity.startActivity(launch);
            return;
        }
        // Each path records its own analytics event before starting its activity.
        FintezaEvents.installTradays();
        try {
            // The market scheme needs a store app to handle it. Without one, the https page is
            // tried next. If nothing handles that either, the call ends quietly.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE)));
        } catch (ActivityNotFoundException ex) {
            Journal.add("Android", "Unable to open market application");
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE)));
            } catch (ActivityNotFoundException ignored) {
                // no browser either
            }
        }
    }
}
