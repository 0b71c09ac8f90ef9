// Stands in for the native library libmt4: terminal core start, shutdown and device identity.
package net.syronix.metatrader4.shadows;

import static net.syronix.metatrader4.shadows.TerminalCore.core;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;

import net.syronix.metatrader4.terminal.TerminalNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(TerminalNative.class)
public class ShadowTerminalNative {
    static volatile boolean initialized;
    static volatile long timeDelta;
    static volatile String deviceId;

    @Resetter
    public static void reset() {
        TerminalCore.reset();
        initialized = false;
        timeDelta = 0;
        deviceId = null;
        ShadowTerminalHistory.resetChart();
        ShadowTerminalNotifications.registered = false;
    }

    @Implementation
    protected static String getDeviceID() {
        if (deviceId == null) {
            final Context context = TerminalNative._sAppContext;
            String seed = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (seed == null) {
                seed = context == null ? "terminal" : context.getPackageName();
            }
            try {
                final byte[] digest = MessageDigest.getInstance("SHA-1").digest(seed.getBytes("UTF-8"));
                final StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 8; i++) {
                    sb.append(String.format("%02X", digest[i]));
                }
                deviceId = sb.toString();
            } catch (Exception e) {
                return null;
            }
        }
        return deviceId;
    }

    @Implementation
    protected boolean initialize(Context context) {
        initialized = true;
        return true;
    }

    @Implementation
    protected void shutdown() {
        core.disconnect(true);
        core.accountsSave();
        core.serversSave();
        initialized = false;
    }

    @Implementation
    protected int getBuildVersion() {
        return 1392;
    }

    @Implementation
    protected long getSyncTime() {
        return System.currentTimeMillis() / 1000 + timeDelta;
    }

    @Implementation
    protected void setUnixTimeDelta(long delta) {
        timeDelta = delta;
    }
}
