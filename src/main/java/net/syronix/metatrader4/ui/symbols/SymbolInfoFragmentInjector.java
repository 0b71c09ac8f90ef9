/*
 * Stores the given PageController into a SymbolInfoFragment's presenter3 field, with no other
 * work.
 */
package net.syronix.metatrader4.ui.symbols;

import unnamed.PageController;

public final class SymbolInfoFragmentInjector {
    public static void injectPageController(
            SymbolInfoFragment instance,
            PageController navigator) {
        instance.presenter3 = navigator;
    }
}
