/*
 * Assigns the supplied PageController to the target fragment's syncSettings field.
 */
package net.syronix.metatrader4.ui.otp;

import unnamed.PageController;

public final class OTPFragmentInjector {
    public static void injectPageController(final OTPFragment target, final PageController injectedSyncSettings) {
        target.syncSettings = injectedSyncSettings;
    }
}
