/*
 * Assigns the given PageController to the fragment's navigator field.
 */
package net.syronix.metatrader4.ui.trade;

import unnamed.PageController;

public final class OrderBaseFragmentInjector {

    public static void injectPageController(OrderBaseFragment fragment2, PageController controller) {
        fragment2.navigator = controller;
    }
}
