package net.syronix.channels;

import unnamed.ConnectionBridge;
import unnamed.ChatRepository;
import unnamed.AuthStatus;

/**
 * Static setters for PopularChannelsFragment. Each stores its argument in the same-named field
 * without any checks.
 */
public final class PopularChannelsFragmentBinder {
    public static void setDialogStore(PopularChannelsFragment fragment, ChatRepository injected) {
        fragment.dialogStore = injected;
    }

    public static void setNavigator(PopularChannelsFragment fragment, ConnectionBridge injected) {
        fragment.navigator = injected;
    }

    public static void setNotifications(PopularChannelsFragment fragment, NotificationsBase injected) {
        fragment.notifications = injected;
    }

    public static void setAccountState(PopularChannelsFragment fragment, AuthStatus injected) {
        fragment.accountState = injected;
    }
}
