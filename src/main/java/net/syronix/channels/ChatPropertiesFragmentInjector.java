/*
 * Static setters that write ten injected dependencies into ChatPropertiesFragment fields by direct
 * assignment; none checks for null, and a repeated call replaces the stored value. Field names
 * follow the fragment's own roles, not the method names or types, so injectBundleHelper fills
 * authChecker and injectRootCheck fills featureChecker.
 */
package net.syronix.channels;

import unnamed.ChatLogger;
import unnamed.Hasher;
import unnamed.ConnectionBridge;
import unnamed.ChatRepository;
import unnamed.LocaleProvider;
import unnamed.PopupPresenter;
import unnamed.ContactList;
import unnamed.TabletLayoutStatus;
import unnamed.LoginState;

public final class ChatPropertiesFragmentInjector {
    public static void injectHasher(ChatPropertiesFragment fragment, Hasher injected) {
        fragment.actionSender = injected;
    }

    /**
     * ContactList is kept as userRoleHelper; ChatShareContentFragment stores it as
     * dialogRepository.
     */
    public static void injectContactList(ChatPropertiesFragment fragment, ContactList injected) {
        fragment.userRoleHelper = injected;
    }

    public static void injectClock(ChatPropertiesFragment fragment, ChatLogger injected) {
        fragment.logger = injected;
    }

    public static void injectChatRepository(ChatPropertiesFragment fragment, ChatRepository injected) {
        fragment.chatManager = injected;
    }

    public static void injectPageNavigator(ChatPropertiesFragment fragment, ConnectionBridge injected) {
        fragment.navigator = injected;
    }

    public static void injectRootCheck(ChatPropertiesFragment fragment, LoginState injected) {
        fragment.featureChecker = injected;
    }

    /**
     * PopupPresenter is stored as popupManager, where BaseMenuFragment keeps it as popupPresenter.
     */
    public static void injectUpdateObserver(ChatPropertiesFragment fragment, PopupPresenter injected) {
        fragment.popupManager = injected;
    }

    public static void injectBundleHelper(ChatPropertiesFragment fragment, TabletLayoutStatus injected) {
        fragment.authChecker = injected;
    }

    /**
     * The LocaleChangeListener goes to localePicker, the same field name ChatCreateFragment uses
     * for it.
     */
    public static void injectChatHelper(ChatPropertiesFragment fragment, LocaleChangeListener injected) {
        fragment.localePicker = injected;
    }

    public static void injectResourceHelper(ChatPropertiesFragment fragment, LocaleProvider injected) {
        fragment.localeHelper = injected;
    }
}
