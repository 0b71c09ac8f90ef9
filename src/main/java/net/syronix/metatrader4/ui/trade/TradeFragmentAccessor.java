package net.syronix.metatrader4.ui.trade;

import unnamed.PageController;

public final class TradeFragmentAccessor {

    /**
     * Gives code outside the package access to the package-private navigator field. Call it before
     * the fragment sends commands.
     */
    public static void setNavigator(TradeFragment2 fragment2, PageController controller) {
        fragment2.navigator = controller;
    }
}
