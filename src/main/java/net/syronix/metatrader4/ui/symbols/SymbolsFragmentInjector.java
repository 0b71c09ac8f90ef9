/*
 * Field setters for SymbolsFragment with no checks: the WeakListenerHolder goes into searchChannel
 * and the PageController into navigator.
 */
package net.syronix.metatrader4.ui.symbols;

import net.syronix.channels.WeakListenerHolder;

import unnamed.PageController;

public final class SymbolsFragmentInjector {
    public static void injectChatSessionHolder(
            SymbolsFragment instance,
            WeakListenerHolder searchChannel) {
        instance.searchChannel = searchChannel;
    }

    public static void injectPageController(
            SymbolsFragment instance,
            PageController navigator) {
        instance.navigator = navigator;
    }
}
