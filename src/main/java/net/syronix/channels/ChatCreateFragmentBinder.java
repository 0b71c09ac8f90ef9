package net.syronix.channels;

import unnamed.Logger;
import unnamed.ConnectionBridge;
import unnamed.ChatRepository;
import unnamed.LocaleProvider;
import unnamed.IdProvider;

/**
 * Static setters that assign injected objects to ChatCreateFragment fields. Arguments are stored
 * without checks, so the fragment sees exactly what is passed, including null.
 */
public final class ChatCreateFragmentBinder {
    public static void setSessionState(ChatCreateFragment fragment, IdProvider injected) {
        fragment.sessionState = injected;
    }

    public static void setLogger(ChatCreateFragment fragment, Logger injected) {
        fragment.logger = injected;
    }

    public static void setChatController(ChatCreateFragment fragment, ChatRepository injected) {
        fragment.chatController = injected;
    }

    public static void setNavigator(ChatCreateFragment fragment, ConnectionBridge injected) {
        fragment.navigator = injected;
    }

    public static void setLocalePicker(ChatCreateFragment fragment, LocaleChangeListener injected) {
        fragment.localePicker = injected;
    }

    public static void setLocaleProvider(ChatCreateFragment fragment, LocaleProvider injected) {
        fragment.localeProvider = injected;
    }
}
