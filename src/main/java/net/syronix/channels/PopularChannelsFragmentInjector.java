/*
 * Static setters that write four injected dependencies into PopularChannelsFragment fields, each a
 * bare assignment with no null check; a ChatRepository becomes dialogStore and a
 * TabletLayoutStatus becomes accountState.
 */
package net.syronix.channels;

import unnamed.ConnectionBridge;
import unnamed.ChatRepository;
import unnamed.TabletLayoutStatus;

public final class PopularChannelsFragmentInjector {
    public static void injectChatRepository(PopularChannelsFragment fragment, ChatRepository injected) {
        fragment.dialogStore = injected;
    }

    public static void injectPageNavigator(PopularChannelsFragment fragment, ConnectionBridge injected) {
        fragment.navigator = injected;
    }

    /**
     * NotificationsBase from this package, kept under the same name, notifications.
     */
    public static void injectNotifications(PopularChannelsFragment fragment, NotificationsBase injected) {
        fragment.notifications = injected;
    }

    public static void injectBundleHelper(PopularChannelsFragment fragment, TabletLayoutStatus injected) {
        fragment.accountState = injected;
    }
}
