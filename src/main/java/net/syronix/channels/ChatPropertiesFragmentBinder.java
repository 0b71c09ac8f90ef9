package net.syronix.channels;

import unnamed.Logger;
import unnamed.ActionSender;
import unnamed.ConnectionBridge;
import unnamed.ChatRepository;
import unnamed.LocaleProvider;
import unnamed.PopupManager;
import unnamed.ContactList;
import unnamed.AuthStatus;
import unnamed.FeatureChecker;

/**
 * Each setter stores its argument straight into the matching fragment field, with no null check.
 * The fragment fields must be visible within this package.
 */
public final class ChatPropertiesFragmentBinder {
    public static void setActionSender(ChatPropertiesFragment fragment, ActionSender injected) {
        fragment.actionSender = injected;
    }

    public static void setUserRoleHelper(ChatPropertiesFragment fragment, ContactList injected) {
        fragment.userRoleHelper = injected;
    }

    public static void setLogger(ChatPropertiesFragment fragment, Logger injected) {
        fragment.logger = injected;
    }

    public static void setChatManager(ChatPropertiesFragment fragment, ChatRepository injected) {
        fragment.chatManager = injected;
    }

    public static void setNavigator(ChatPropertiesFragment fragment, ConnectionBridge injected) {
        fragment.navigator = injected;
    }

    public static void setFeatureChecker(ChatPropertiesFragment fragment, FeatureChecker injected) {
        fragment.featureChecker = injected;
    }

    public static void setPopupManager(ChatPropertiesFragment fragment, PopupManager injected) {
        fragment.popupManager = injected;
    }

    public static void setAuthChecker(ChatPropertiesFragment fragment, AuthStatus injected) {
        fragment.authChecker = injected;
    }

    /**
     * Takes the LocaleChangeListener interface, so any implementation of it, LanguagePickerImpl
     * included, can be supplied.
     */
    public static void setLocalePicker(ChatPropertiesFragment fragment, LocaleChangeListener injected) {
        fragment.localePicker = injected;
    }

    public static void setLocaleHelper(ChatPropertiesFragment fragment, LocaleProvider injected) {
        fragment.localeHelper = injected;
    }
}
