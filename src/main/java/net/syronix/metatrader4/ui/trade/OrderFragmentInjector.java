package net.syronix.metatrader4.ui.trade;

import unnamed.PageController;

/**
 * Field setter called by the fragment component; it only assigns the given dependency.
 */
public final class OrderFragmentInjector {
    /**
     * Each call overwrites navigator; a null value is stored as given.
     */
    public static void injectPageController(OrderFragment instance, PageController value) {
        instance.navigator = value;
    }
}
