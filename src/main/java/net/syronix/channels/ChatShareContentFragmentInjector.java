/*
 * Static setters that write seven injected dependencies into ChatShareContentFragment fields by
 * direct assignment; each accepts null and overwrites the prior value, and the target fields must
 * be non-private and non-final for this class to write them.
 */
package net.syronix.channels;

import unnamed.ChatLogger;
import unnamed.ConnectionBridge;
import unnamed.ChatRepository;
import unnamed.IdProvider;
import unnamed.ContactList;
import unnamed.ScreenProperties;

public final class ChatShareContentFragmentInjector {
    public static void injectContactList(ChatShareContentFragment fragment, ContactList injected) {
        fragment.dialogRepository = injected;
    }

    public static void injectErrorReporter(ChatShareContentFragment fragment, IdProvider injected) {
        fragment.session = injected;
    }

    /**
     * ChatLogger becomes fragmentRouter here, logger in ChatCreateFragment.
     */
    public static void injectClock(ChatShareContentFragment fragment, ChatLogger injected) {
        fragment.fragmentRouter = injected;
    }

    public static void injectChatRepository(ChatShareContentFragment fragment, ChatRepository injected) {
        fragment.chatManager = injected;
    }

    public static void injectPageNavigator(ChatShareContentFragment fragment, ConnectionBridge injected) {
        fragment.navigator = injected;
    }

    public static void injectNotifications(ChatShareContentFragment fragment, NotificationsBase injected) {
        fragment.notifications = injected;
    }

    /**
     * The only setter in these classes that takes ScreenProperties rather than TabletLayoutStatus;
     * it fills screenConfig.
     */
    public static void injectBundleHelper(ChatShareContentFragment fragment, ScreenProperties injected) {
        fragment.screenConfig = injected;
    }
}
