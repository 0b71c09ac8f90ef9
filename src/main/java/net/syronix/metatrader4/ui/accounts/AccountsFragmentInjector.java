package net.syronix.metatrader4.ui.accounts;

import unnamed.PageController;

/**
 * Sets the PageController field on AccountsFragment; generated injection entry point.
 */
public final class AccountsFragmentInjector {
    /**
     * Injects members of {@link AccountsFragment}
     *
     * @param instance    the instance to inject members into
     * @param sendCommandBridge  the member to inject
     */
    public static void injectPageController(AccountsFragment instance, PageController sendCommandBridge) {
        instance.navController = sendCommandBridge;
    }
}
