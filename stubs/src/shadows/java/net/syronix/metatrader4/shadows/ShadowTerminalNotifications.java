// Stands in for the native library libmt4: push registration of the terminal (kept as a flag).
package net.syronix.metatrader4.shadows;

import android.content.Context;

import net.syronix.metatrader4.terminal.TerminalNotifications;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TerminalNotifications.class)
public class ShadowTerminalNotifications {
    static volatile boolean registered;

    @Implementation
    protected static void registerPush(Context context) {
        registered = context != null;
    }
}
