/*
 * Field setters for SymbolsFoldersFragment. One stores the given WeakListenerHolder in its channel
 * field, and the other stores the PageController in its navigator field.
 */
package net.syronix.metatrader4.ui.symbols;

import net.syronix.channels.WeakListenerHolder;

import unnamed.PageController;

public final class SymbolsFoldersFragmentInjector {
    public static void injectChatSessionHolder(
            SymbolsFoldersFragment instance,
            WeakListenerHolder searchChannel) {
        instance.channel = searchChannel;
    }

    public static void injectPageController(
            SymbolsFoldersFragment instance,
            PageController navigator) {
        instance.navigator = navigator;
    }
}
