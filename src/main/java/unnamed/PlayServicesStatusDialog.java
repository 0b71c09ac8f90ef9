package unnamed;

import net.syronix.channels.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a push status information dialog.
 */
public class PlayServicesStatusDialog {
    private final ConnectionManager service;
    private final PreferenceStore preferences;
    private final AuthTokenProvider accountProvider;
    private final Logger logger;

    public PlayServicesStatusDialog(ConnectionManager service,
                                    PreferenceStore preferences,
                                    AuthTokenProvider accountProvider,
                                    Logger logger) {
        this.service = service;
        this.preferences = preferences;
        this.accountProvider = accountProvider;
        this.logger = logger;
    }

    /**
     * Shows the status information dialog with the message for the stored status.
     *
     * @param context context to show the dialog in
     */
    public void showStatusDialog(Context context) {
        if (context == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The status defaults to 4 (disabled) when none is stored; unknown values show only the
        // title.
        switch (preferences.getInt("GCM.Status", 4)) {
            case 1:
                builder.setMessage(R.string.push_registration_pending);
                break;

            case 2:
            case 3:
                builder.setMessage(R.string.play_services_not_available);
                break;

            case 4:
                builder.setMessage(R.string.push_disabled_in_settings);
                builder.setNeutralButton(R.string.push_restore, (dialog, id) -> enableGcm(context, dialog, id));
                break;

            case 0:
                // accountProvider.get() may be null here and is formatted as given.
                builder.setMessage(context.getString(R.string.gcm_account_info_text, accountProvider.get()) + "\n\n" + context.getString(R.string.gcm_token_copied_clipboard));
                builder.setNeutralButton(R.string.push_copy_account, this::copyAccountName);
                break;
        }
        builder.setTitle(R.string.status);
        builder.setPositiveButton(R.string.ok, null);
        builder.create().show();
    }

    /**
     * Enables GCM.
     * @param context Application context.
     * @param dialog  Dialog instance.
     * @param id      Button identifier.
     */
    private void enableGcm(Context context, DialogInterface dialog, int id) {
        service.setGcmEnabled(context, true);
    }

    /**
     * Passes the account name, or an empty string when there is none, to the logger.
     * @param dialog Dialog instance.
     * @param id     Button identifier.
     */
    private void copyAccountName(DialogInterface dialog, int id) {
        // An absent account is logged as an empty string.
        logger.log("Chat", accountProvider.get() == null ? "" : accountProvider.get());
    }
}
