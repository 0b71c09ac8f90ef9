package net.syronix.metatrader4.ui.accounts;

import unnamed.ActionMatcher;

/**
 * Sets the ActionMatcher field on BrokerInfoFragment; generated injection entry point.
 */
public final class BrokerInfoFragmentInjector {
    /**
     * Injects members of {@link BrokerInfoFragment}
     *
     * @param instance    the instance to inject members into
     * @param actionMatcher  the member to inject
     */
    public static void injectDialogCacheHolder(BrokerInfoFragment instance,
                                              ActionMatcher actionMatcher) {
        instance.clipboardHelper = actionMatcher;
    }
}
