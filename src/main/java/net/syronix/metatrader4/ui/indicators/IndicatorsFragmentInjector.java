package net.syronix.metatrader4.ui.indicators;

import unnamed.PageController;

/**
 * Field setter called by the fragment component; it only assigns the given dependency.
 */
public final class IndicatorsFragmentInjector {
    public static void injectPageController(IndicatorsFragment instance, PageController value) {
        instance.navigator = value;
    }
}
