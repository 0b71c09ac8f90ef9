package net.syronix.metatrader4.ui.common;

import java.util.Set;

import unnamed.ChartsSource;
import unnamed.ChatRepository;
import unnamed.LifecycleHook;
import unnamed.NavController;

/**
 * Field setters called by the activity component; each just assigns the given dependency, so the
 * fields stay unset until inject() has run.
 */
public final class BaseActivityInjector {
    public static void injectSetField(MetaTraderBaseActivity instance, Set<LifecycleHook> set) {
        instance.lifecycleHooks = set;
    }

    public static void injectChatRepository(MetaTraderBaseActivity instance, ChatRepository chatRepositoryImpl) {
        instance.chatRepository = chatRepositoryImpl;
    }

    public static void injectChartsSource(MetaTraderBaseActivity instance, ChartsSource chartSymbolSelector) {
        instance.chartsSource = chartSymbolSelector;
    }

    public static void injectNavController(MetaTraderBaseActivity instance, NavController navController) {
        instance.navController = navController;
    }
}
