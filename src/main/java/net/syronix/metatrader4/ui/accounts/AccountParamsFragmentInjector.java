package net.syronix.metatrader4.ui.accounts;

import unnamed.PageController;

/**
 * Sets the PageController field on AccountParamsFragment; generated injection entry point.
 */
public final class AccountParamsFragmentInjector {
    /**
     * Injects members of {@link AccountParamsFragment}
     *
     * @param instance    the instance to inject members into
     * @param sendCommandBridge  the member to inject
     */
    public static void injectPageController(AccountParamsFragment instance, PageController sendCommandBridge) {
        instance.sessionHelper = sendCommandBridge;
    }
}
