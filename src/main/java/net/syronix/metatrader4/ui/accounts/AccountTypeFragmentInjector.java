package net.syronix.metatrader4.ui.accounts;

import unnamed.PageController;

/**
 * Sets the PageController field on AccountTypeFragment; generated injection entry point.
 */
public final class AccountTypeFragmentInjector {
    /**
     * Injects members of {@link AccountTypeFragment}
     *
     * @param instance    the instance to inject members into
     * @param sendCommandBridge  the member to inject
     */
    public static void injectPageController(AccountTypeFragment instance, PageController sendCommandBridge) {
        instance.navController = sendCommandBridge;
    }
}
