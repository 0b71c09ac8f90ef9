package unnamed;

import android.content.Context;
import android.content.Intent;

import net.syronix.metatrader4.LoadLabelsService;

/**
 * The services the app starts itself, stopped when the application ends.
 */
public final class AppServices {
    private AppServices() {
    }

    public static void stop(Context context) {
        // Stopping a service that is not running does nothing.
        context.stopService(new Intent(context, LoadLabelsService.class));
    }
}
