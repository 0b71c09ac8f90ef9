/*
 * Static helpers that each assign one dependency straight into a package-visible field of a
 * MainActivity instance, so the fields can be filled from outside the class. None of them checks
 * its input; whatever value is passed, null included, replaces the field.
 */
package net.syronix.metatrader4.ui;

import net.syronix.channels.NotificationsBase;
import net.syronix.channels.WeakListenerHolder;

import unnamed.ChartsSource;
import unnamed.ChatPushHandler;
import unnamed.ChatRepository;
import unnamed.FragmentTabBinder;
import unnamed.LoginManager;
import unnamed.UrlSchemeHandler;

public final class MainActivityFieldSetters {

    /**
     * Each setter overwrites unconditionally. Calling one twice keeps the later value, and nothing
     * here requires every setter to be called.
     */
    public static void setNavigationBinder(MainActivity instance, FragmentTabBinder value) {
        instance.navigationBinder = value;
    }

    public static void setSearchController(MainActivity instance, WeakListenerHolder value) {
        instance.searchController = value;
    }

    public static void setAppState(MainActivity instance, ChatRepository value) {
        instance.appState = value;
    }

    public static void setLoginManager(MainActivity instance, LoginManager value) {
        instance.loginManager = value;
    }

    public static void setNotifications(MainActivity instance, NotificationsBase value) {
        instance.notifications = value;
    }

    public static void setIntentRouter(MainActivity instance, ChatPushHandler value) {
        instance.intentRouter = value;
    }

    public static void setTradeGuard(MainActivity instance, ChartsSource value) {
        instance.tradeGuard = value;
    }

    public static void setDeepLinkHandler(MainActivity instance, UrlSchemeHandler value) {
        instance.deepLinkHandler = value;
    }
}
