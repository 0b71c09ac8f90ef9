package net.syronix.channels;

import unnamed.Logger;
import unnamed.ConnectionBridge;
import unnamed.ChatRepository;
import unnamed.IdProvider;
import unnamed.ContactList;
import unnamed.AuthStatus;

/**
 * Static setters assigning injected dependencies to ChatShareContentFragment fields. Each write is
 * a plain field store with no null check. The target fields must be non-private and in this
 * package.
 */
public final class ChatShareContentFragmentBinder {
    public static void setDialogRepository(ChatShareContentFragment fragment, ContactList injected) {
        fragment.dialogRepository = injected;
    }

    public static void setSession(ChatShareContentFragment fragment, IdProvider injected) {
        fragment.session = injected;
    }

    public static void setFragmentRouter(ChatShareContentFragment fragment, Logger injected) {
        fragment.fragmentRouter = injected;
    }

    public static void setChatManager(ChatShareContentFragment fragment, ChatRepository injected) {
        fragment.chatManager = injected;
    }

    public static void setNavigator(ChatShareContentFragment fragment, ConnectionBridge injected) {
        fragment.navigator = injected;
    }

    public static void setNotifications(ChatShareContentFragment fragment, NotificationsBase injected) {
        fragment.notifications = injected;
    }

    public static void setScreenConfig(ChatShareContentFragment fragment, AuthStatus injected) {
        fragment.screenConfig = injected;
    }
}
