package net.syronix.metatrader4.ui.trade;

import unnamed.ChartsSource;

/**
 * Field setter called by the fragment component; it only assigns the given dependency.
 */
public final class TradeFragmentInjector {
    /**
     * The ChartsSource goes into orderNavigator; a null value is stored as given.
     */
    public static void injectChartsSource(TradeFragment instance, ChartsSource value) {
        instance.orderNavigator = value;
    }
}
