/*
 * Assigns a JournalFragment's navigator field from the given PageController, for dependency
 * injection.
 */
package net.syronix.metatrader4.ui.journal;

import unnamed.PageController;

public final class JournalFragmentInjector {
    public static void injectPageController(JournalFragment instance, PageController navigator) {
        instance.navigator = navigator;
    }
}
