package net.syronix.metatrader4.ui.accounts;

import unnamed.PageController;

/**
 * Sets the PageController field on AllocDemoAccountFragment; generated injection entry point.
 */
public final class AllocDemoAccountFragmentInjector {
    /**
     * Injects members of {@link AllocDemoAccountFragment}
     *
     * @param instance    the instance to inject members into
     * @param sendCommandBridge  the member to inject
     */
    public static void injectPageController(AllocDemoAccountFragment instance, PageController sendCommandBridge) {
        instance.navigator = sendCommandBridge;
    }
}
