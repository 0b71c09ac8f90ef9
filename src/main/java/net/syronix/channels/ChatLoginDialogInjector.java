/*
 * Static setters that store collaborators into fields of a ChatLoginDialog, one field per method.
 * They keep no state and check nothing. Each call overwrites its field with whatever it is given,
 * null included, and a null dialog fails on the assignment. Because the assignments compile from
 * this package, those dialog fields are not private.
 */
package net.syronix.channels;

import unnamed.ChatLogger;
import unnamed.ChatRepository;
import unnamed.ConnectionBridge;
import unnamed.IdentifiedItem;
import unnamed.MessagingLocaleMapper;
import unnamed.PreferenceStore;
import unnamed.TabletLayoutStatus;
import unnamed.Hasher;
import unnamed.LoginModeSwitcher;
import unnamed.Provider;
import unnamed.LocaleProvider;
import unnamed.DialogSyncer;

public final class ChatLoginDialogInjector {
    /**
     * Every method follows this pattern of a single assignment with no ordering between calls, so
     * they can run in any sequence.
     */
    public static void injectPageNavigator(ChatLoginDialog instance, ConnectionBridge navigator) {
        instance.navigator = navigator;
    }

    public static void injectBundleHelper(ChatLoginDialog instance, TabletLayoutStatus session) {
        instance.session = session;
    }

    public static void injectChatRepository(ChatLoginDialog instance, ChatRepository authManager) {
        instance.authManager = authManager;
    }

    public static void injectResourceHelper(ChatLoginDialog instance, LocaleProvider localeProvider) {
        instance.localeProvider = localeProvider;
    }

    public static void injectHasher(ChatLoginDialog instance, Hasher analytics) {
        instance.analytics = analytics;
    }

    public static void injectClock(ChatLoginDialog instance, ChatLogger logger) {
        instance.logger = logger;
    }

    public static void injectFormatter(ChatLoginDialog instance, PreferenceStore prefs) {
        instance.prefs = prefs;
    }

    public static void injectDeviceInfo(ChatLoginDialog instance, IdentifiedItem appInfo) {
        instance.appInfo = appInfo;
    }

    public static void injectDialogSyncerProvider(ChatLoginDialog instance, Provider<DialogSyncer> urlBuilderProvider) {
        instance.urlBuilderProvider = urlBuilderProvider;
    }

    public static void injectArgumentProvider(ChatLoginDialog instance, MessagingLocaleMapper localeFormatter) {
        instance.localeFormatter = localeFormatter;
    }

    public static void injectChatNavigator(ChatLoginDialog instance, LoginModeSwitcher loginSwitcher) {
        instance.loginSwitcher = loginSwitcher;
    }
}
