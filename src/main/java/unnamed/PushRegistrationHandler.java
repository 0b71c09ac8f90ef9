package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import net.syronix.channels.Publisher;

public class PushRegistrationHandler {
    private final ConnectionManager accountSync;
    private final ChatRepository sessionManager;
    private final PreferenceStore prefs;
    private final Hasher logger;
    private final RegistrationIdStore idStore;

    public PushRegistrationHandler(RegistrationIdStore regIdStore, ConnectionManager accountSync, ChatRepository sessionManager, PreferenceStore prefs, Hasher logger) {
        this.idStore = regIdStore;
        this.accountSync = accountSync;
        this.sessionManager = sessionManager;
        this.prefs = prefs;
        this.logger = logger;
    }

    public void handleResponse(BaseBundle bundle, Context context) {
        String newRegId = bundle.getString("registration_id");
        String error = bundle.getString("error");

        if (!TextUtils.isEmpty(newRegId)) {
            // Saving runs before the error check, so a bundle with both an id and an error resets
            // the delay to 2000 before the error is handled.
            saveRegistrationId(context, newRegId);
        }
        if (error == null) {
            return;
        }
        long backoffMillis;
        if ("SERVICE_NOT_AVAILABLE".equals(error)) {
            backoffMillis = prefs.getLong("GCM.Backoff", 2000L);
            Intent intent = new Intent("net.syronix.channels.intent.REGISTRATION");
            intent.setPackage(context.getPackageName());
            AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
            // The same intent and request code 0 yield the same pending intent each time, so a new
            // alarm replaces any earlier one instead of stacking.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    Build.VERSION.SDK_INT >= 23 ? 67108864 : 0);
            alarmManager.set(3, SystemClock.elapsedRealtime() + backoffMillis, pendingIntent);
            // The next failure waits twice as long, so the delays run 2000, 4000, 8000 ms and so
            // on.
            prefs.putLong("GCM.Backoff", backoffMillis * 2L);
            return;
        }

        // Other error strings fall through every branch and leave the status and delay as they
        // were.
        if ("PHONE_REGISTRATION_ERROR".equals(error) || "INVALID_PARAMETERS".equals(error)) {
            prefs.putInt("GCM.Status", 1);
            logger.log("MQID Failed");

        } else if ("ACCOUNT_MISSING".equals(error)) {
            prefs.putInt("GCM.Status", 2);
            logger.log("MQID Failed");

        } else if ("AUTHENTICATION_FAILED".equals(error)) {
            prefs.putInt("GCM.Status", 3);
            logger.log("MQID Failed");
        }
    }

    public void saveRegistrationId(Context context, String registrationId) {
        // TextUtils.equals treats two nulls as equal, so the session manager is told only of a
        // real change.
        if (!TextUtils.equals(idStore.getId(), registrationId)) {
            sessionManager.onRegistrationIdChanged();
        }
        idStore.setId(registrationId);
        prefs.putLong("GCM.Backoff", 2000L);
        prefs.putInt("GCM.Status", 0);
        Publisher.publish(1009);
        accountSync.sync(context, false);
    }
}
