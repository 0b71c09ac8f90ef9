package net.syronix.metatrader4.ui.symbols;

import net.syronix.channels.ChainedChannel;

import unnamed.PageController;

public final class SymbolsFragmentInjector {
    public static void injectSearchChannel(
            SymbolsFragment instance,
            ChainedChannel searchChannel) {
        // Must run before onViewCreated, which registers the filter listener on this channel.
        instance.searchChannel = searchChannel;
    }

    public static void injectNavigator(
            SymbolsFragment instance,
            PageController navigator) {
        // The navigator opens search pages and is told when the results become empty.
        instance.navigator = navigator;
    }
}
