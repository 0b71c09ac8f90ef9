/*
 * Static setters that each copy one injected dependency into a ChatCreateFragment field. The
 * fields cannot be private or final, since this class writes them from outside the fragment, and a
 * repeated call just replaces the earlier value.
 */
package net.syronix.channels;

import unnamed.ChatLogger;
import unnamed.ConnectionBridge;
import unnamed.ChatRepository;
import unnamed.LocaleProvider;
import unnamed.IdProvider;

public final class ChatCreateFragmentInjector {
    public static void injectErrorReporter(ChatCreateFragment fragment, IdProvider injected) {
        fragment.sessionState = injected;
    }

    public static void injectClock(ChatCreateFragment fragment, ChatLogger injected) {
        fragment.logger = injected;
    }

    public static void injectChatRepository(ChatCreateFragment fragment, ChatRepository injected) {
        fragment.chatController = injected;
    }

    public static void injectPageNavigator(ChatCreateFragment fragment, ConnectionBridge injected) {
        fragment.navigator = injected;
    }

    /**
     * The one setter here whose type, LocaleChangeListener, belongs to this package; the fragment
     * receives it as localePicker.
     */
    public static void injectChatHelper(ChatCreateFragment fragment, LocaleChangeListener injected) {
        fragment.localePicker = injected;
    }

    public static void injectResourceHelper(ChatCreateFragment fragment, LocaleProvider injected) {
        fragment.localeProvider = injected;
    }
}
