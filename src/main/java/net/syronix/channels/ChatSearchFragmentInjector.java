/*
 * Static setters that write six injected dependencies into ChatSearchFragment fields, one bare
 * assignment each, with no null check.
 */
package net.syronix.channels;

import unnamed.ConnectionBridge;
import unnamed.ChatRepository;
import unnamed.ChatFileStore;
import unnamed.TabletLayoutStatus;

public final class ChatSearchFragmentInjector {
    /**
     * WeakListenerHolder, a type of this package, is stored as resultListenerHost;
     * PushMessagesFragment keeps the same type as backHandler.
     */
    public static void injectChatSessionHolder(ChatSearchFragment fragment, WeakListenerHolder injected) {
        fragment.resultListenerHost = injected;
    }

    public static void injectChatRepository(ChatSearchFragment fragment, ChatRepository injected) {
        fragment.chatRepository = injected;
    }

    public static void injectPageNavigator(ChatSearchFragment fragment, ConnectionBridge injected) {
        fragment.navigator = injected;
    }

    public static void injectNotifications(ChatSearchFragment fragment, NotificationsBase injected) {
        fragment.notifications = injected;
    }

    /**
     * ChatFileStore goes to dataSourceFactory here and to permissionChecker in
     * ChatMessagesFragment.
     */
    public static void injectAppInfo(ChatSearchFragment fragment, ChatFileStore injected) {
        fragment.dataSourceFactory = injected;
    }

    /**
     * TabletLayoutStatus becomes featureFlags.
     */
    public static void injectBundleHelper(ChatSearchFragment fragment, TabletLayoutStatus injected) {
        fragment.featureFlags = injected;
    }
}
