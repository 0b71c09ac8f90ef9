/*
 * Sets a SendDescriptionFragment's navigator field to the supplied PageController for injection.
 */
package net.syronix.metatrader4.ui.journal;

import unnamed.PageController;

public final class SendDescriptionFragmentInjector {
    public static void injectPageController(SendDescriptionFragment instance, PageController navigator) {
        instance.navigator = navigator;
    }
}
