/*
 * Assigns the supplied PageController to the target keypad fragment's viewModel field.
 */
package net.syronix.metatrader4.ui.otp;

import unnamed.PageController;

public final class OTPPasswordInjector {
    public static void injectPageController(final OTPPassword target, final PageController injectedViewModel) {
        target.viewModel = injectedViewModel;
    }
}
