package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;

import net.syronix.metatrader4.tools.Settings;

/**
 * Keeps this install registered for pushes: hands the registration id that Firebase gave to the
 * bind with the push server, and records the registration status ("GCM.Status": 0 registered,
 * 1 pending, 2 Play services missing, 4 switched off).
 */
public class ConnectionManager {
    private static final String ACTION_BIND = "net.syronix.channels.intent.BIND";

    private final ConfigLoader config;
    private final PreferenceStore prefs;
    private final DeviceInfo deviceInfo;
    private final AuthTokenProvider mqidProvider;
    private final RegistrationIdStore idStore;

    /**
     * The account provider is not needed here: the bind carries the device, not the account.
     */
    public ConnectionManager(ConfigLoader config, PreferenceStore prefs, DeviceInfo deviceInfo,
                             AuthTokenProvider mqidProvider, AccountInfoProvider accountProvider,
                             RegistrationIdStore idStore) {
        this.config = config;
        this.prefs = prefs;
        this.deviceInfo = deviceInfo;
        this.mqidProvider = mqidProvider;
        this.idStore = idStore;
    }

    /**
     * Switches pushes on or off. Switching on registers again at once.
     */
    public void setGcmEnabled(Context context, boolean enabled) {
        // The switch is stored first, because execute reads it back through isBlocked.
        config.setEnabled(enabled);
        // Switching off only records status 4; no bind is sent.
        if (enabled)
            execute(context, true);
        else
            prefs.putInt("GCM.Status", 4);
    }

    /**
     * Registers this install: binds the registration id when Firebase has given one, otherwise
     * leaves the registration pending until it does.
     */
    public void execute(Context context, boolean force) {
        if (context == null)
            return;
        // The checks run in this order, and the first one that fails records its status and stops.
        // None of them records status 0.
        if (config.isBlocked()) {
            prefs.putInt("GCM.Status", 4);
            return;
        }
        // getId is taken as a Play services availability result; anything other than SUCCESS means
        // pushes can't be used.
        if (deviceInfo.getId() != ConnectionResult.SUCCESS) {
            prefs.putInt("GCM.Status", 2);
            return;
        }
        if (TextUtils.isEmpty(idStore.getId())) {
            prefs.putInt("GCM.Status", 1);
            return;
        }
        sync(context, force);
    }

    /**
     * Stores the registration id as the key that the bind sends, and starts the bind (through
     * PushEventReceiver) when forced, when the key changed, or while no MQID is assigned.
     */
    public void sync(Context context, boolean force) {
        // The switch is checked again, since sync is also called directly and not only from
        // execute.
        if (context == null || config.isBlocked())
            return;
        String id = idStore.getId();
        if (TextUtils.isEmpty(id))
            return;
        boolean hms = HmsUtils.isHmsAvailable(context);
        // A separate key is kept for HMS and non-HMS devices, and the id is compared with the key
        // for the current one.
        boolean changed = !TextUtils.equals(Settings.getApiKey(hms), id);
        if (changed)
            Settings.putApiKey(id, hms);
        // An empty MQID means the bind has not yet gone through, so it is retried on every sync
        // until one is assigned.
        if (force || changed || TextUtils.isEmpty(mqidProvider.get())) {
            Intent intent = new Intent(ACTION_BIND);
            // The package is set, so only this app's receivers get the broadcast.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }
}
