// Stands in for the native library libmt4: application registration and core start.
package net.syronix.metatrader4.shadows;

import net.syronix.metatrader4.MT4Application;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowApplication;

@Implements(MT4Application.class)
public class ShadowMT4Application extends ShadowApplication {
    private static boolean registered;

    @Resetter
    public static void reset() {
        registered = false;
    }

    @Implementation
    protected boolean registration() {
        registered = true;
        return true;
    }

    @Implementation
    protected boolean initialize() {
        return registered;
    }
}
