package net.syronix.metatrader4.ui.symbols;

import net.syronix.channels.ChainedChannel;

import unnamed.PageController;

public final class SymbolsFoldersFragmentInjector {
    public static void injectSearchChannel(
            SymbolsFoldersFragment instance,
            ChainedChannel searchChannel) {
        // The fragment's field is named channel, not searchChannel.
        instance.channel = searchChannel;
    }

    public static void injectNavigator(
            SymbolsFoldersFragment instance,
            PageController navigator) {
        // Assigns the navigator directly to the fragment field.
        instance.navigator = navigator;
    }
}
