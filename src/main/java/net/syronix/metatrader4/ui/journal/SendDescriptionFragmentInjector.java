package net.syronix.metatrader4.ui.journal;

import unnamed.PageController;

public final class SendDescriptionFragmentInjector {
    public static void injectFactory(SendDescriptionFragment instance, PageController navigator) {
        instance.navigator = navigator;
    }
}
