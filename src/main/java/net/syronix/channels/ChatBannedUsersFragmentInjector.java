/*
 * Static setters that write two injected dependencies straight into ChatBannedUsersFragment
 * fields, one plain assignment per method and no null check.
 */
package net.syronix.channels;

import unnamed.ConnectionBridge;
import unnamed.IdProvider;

public final class ChatBannedUsersFragmentInjector {
    public static void injectErrorReporter(ChatBannedUsersFragment fragment, IdProvider injected) {
        fragment.authManager = injected;
    }

    public static void injectPageNavigator(ChatBannedUsersFragment fragment, ConnectionBridge injected) {
        fragment.chatController = injected;
    }
}
