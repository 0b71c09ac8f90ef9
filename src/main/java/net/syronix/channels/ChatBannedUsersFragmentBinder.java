package net.syronix.channels;

import unnamed.ConnectionBridge;
import unnamed.IdProvider;

/**
 * Static setters that write the fragment's fields directly. The fields must not be private.
 */
public final class ChatBannedUsersFragmentBinder {
    public static void setAuthManager(ChatBannedUsersFragment fragment, IdProvider injected) {
        fragment.authManager = injected;
    }

    public static void setChatController(ChatBannedUsersFragment fragment, ConnectionBridge injected) {
        fragment.chatController = injected;
    }
}
