package net.syronix.metatrader4.ui.indicators;

import unnamed.PageController;

/**
 * Field setter called by the fragment component; it only assigns the given dependency.
 */
public final class IndicatorLevelsFragmentInjector {
    /**
     * Assigns the navigator field directly, so that field must stay package-visible.
     */
    public static void injectPageController(IndicatorLevelsFragment instance, PageController value) {
        instance.navigator = value;
    }
}
