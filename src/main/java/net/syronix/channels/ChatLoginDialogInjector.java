package net.syronix.channels;

import unnamed.ChatLogger;
import unnamed.ChatRepository;
import unnamed.ConnectionBridge;
import unnamed.IdentifiedItem;
import unnamed.MessagingLocaleMapper;
import unnamed.PreferenceStore;
import unnamed.AuthStatus;
import unnamed.AppHelper;
import unnamed.LoginSwitcher;
import unnamed.InstanceProvider;
import unnamed.LocaleProvider;
import unnamed.UrlBuilder;

/**
 * Static setters that write dependencies straight into the package-visible fields of a
 * ChatLoginDialog. Each setter only assigns its argument, with no null check or copy, so the
 * dialog sees exactly the object passed in.
 */
public final class ChatLoginDialogInjector {
    public static void setNavigator(ChatLoginDialog instance, ConnectionBridge navigator) {
        instance.navigator = navigator;
    }

    public static void setSession(ChatLoginDialog instance, AuthStatus session) {
        instance.session = session;
    }

    public static void setAuthManager(ChatLoginDialog instance, ChatRepository authManager) {
        instance.authManager = authManager;
    }

    public static void setLocaleProvider(ChatLoginDialog instance, LocaleProvider localeProvider) {
        instance.localeProvider = localeProvider;
    }

    public static void setAnalytics(ChatLoginDialog instance, AppHelper analytics) {
        instance.analytics = analytics;
    }

    public static void setLogger(ChatLoginDialog instance, ChatLogger logger) {
        instance.logger = logger;
    }

    public static void setPrefs(ChatLoginDialog instance, PreferenceStore prefs) {
        instance.prefs = prefs;
    }

    public static void setAppInfo(ChatLoginDialog instance, IdentifiedItem appInfo) {
        instance.appInfo = appInfo;
    }

    /**
     * A provider is stored rather than a UrlBuilder, so the dialog can obtain the builder when it
     * needs one instead of at injection time.
     */
    public static void setUrlBuilderProvider(ChatLoginDialog instance, InstanceProvider<UrlBuilder> urlBuilderProvider) {
        instance.urlBuilderProvider = urlBuilderProvider;
    }

    public static void setLocaleFormatter(ChatLoginDialog instance, MessagingLocaleMapper localeFormatter) {
        instance.localeFormatter = localeFormatter;
    }

    public static void setLoginSwitcher(ChatLoginDialog instance, LoginSwitcher loginSwitcher) {
        instance.loginSwitcher = loginSwitcher;
    }
}
