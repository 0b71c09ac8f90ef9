package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

import net.syronix.channels.R;

/**
 * Tells the user that the chat account service could not be reached; when Play services are not
 * usable on the device (a non-zero status), it says so instead.
 */
public class ServiceErrorDialog {

    public void show(int playServicesStatus, Activity activity) {
        // A missing or finishing activity cannot show a window, so no dialog appears.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Status 0 means Play services are usable, so the message blames the chat service.
        new AlertDialog.Builder(activity)
                .setMessage(playServicesStatus == 0 ? R.string.service_error_message : R.string.play_services_error_message)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
