/*
 * Static setters that each store one injected dependency in a field of a MetaTraderBaseActivity.
 * Field names differ from the types: the ChatRepository goes to fragmentHost and the ChartsSource
 * to symbolSelector.
 */
package net.syronix.metatrader4.ui.common;

import java.util.Set;

import unnamed.ChartsSource;
import unnamed.ChatRepository;
import unnamed.LifecycleHook;
import unnamed.NavigationManager;

public final class MetaTraderBaseActivityInjector {
    public static void injectLifecycleHooks(MetaTraderBaseActivity instance, Set<LifecycleHook> set) {
        instance.hooks = set;
    }

    public static void injectChatRepository(MetaTraderBaseActivity instance, ChatRepository chatRepositoryImpl) {
        instance.fragmentHost = chatRepositoryImpl;
    }

    public static void injectChartsSource(MetaTraderBaseActivity instance, ChartsSource chartSymbolSelector) {
        instance.symbolSelector = chartSymbolSelector;
    }

    public static void injectNavController(MetaTraderBaseActivity instance, NavigationManager navController) {
        instance.navController = navController;
    }
}
