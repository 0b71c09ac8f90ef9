package net.syronix.metatrader4.ui.accounts;

import unnamed.PageController;

/**
 * Sets the PageController field on ChangePasswordFragment; generated injection entry point.
 */
public final class ChangePasswordFragmentInjector {
    /**
     * Injects members of {@link ChangePasswordFragment}
     *
     * @param instance    the instance to inject members into
     * @param sendCommandBridge  the member to inject
     */
    public static void injectPageController(ChangePasswordFragment instance, PageController sendCommandBridge) {
        instance.navigator = sendCommandBridge;
    }
}
