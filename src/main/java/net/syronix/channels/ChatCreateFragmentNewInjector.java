/*
 * Static setters that write nine injected dependencies into ChatCreateFragmentNew, one field per
 * method, with no checks and no return value. Method names and field names differ throughout, so
 * only the body shows which field a call fills; for example injectTaskExecutor sets chatStorage.
 */
package net.syronix.channels;

import unnamed.ChatLogger;
import unnamed.ChatChannelRepository;
import unnamed.ConnectionBridge;
import unnamed.ChatRepository;
import unnamed.LocaleProvider;
import unnamed.IdProvider;
import unnamed.TaskExecutor;
import unnamed.TabletLayoutStatus;

public final class ChatCreateFragmentNewInjector {
    /**
     * The IdProvider that ChatCreateFragmentInjector stores as sessionState lands here in session.
     */
    public static void injectErrorReporter(ChatCreateFragmentNew fragment, IdProvider injected) {
        fragment.session = injected;
    }

    public static void injectClock(ChatCreateFragmentNew fragment, ChatLogger injected) {
        fragment.appSettings = injected;
    }

    public static void injectChatRepository(ChatCreateFragmentNew fragment, ChatRepository injected) {
        fragment.imageHelper = injected;
    }

    public static void injectPageNavigator(ChatCreateFragmentNew fragment, ConnectionBridge injected) {
        fragment.navController = injected;
    }

    public static void injectChatUsersSource(ChatCreateFragmentNew fragment, ChatChannelRepository injected) {
        fragment.fileManager = injected;
    }

    public static void injectBundleHelper(ChatCreateFragmentNew fragment, TabletLayoutStatus injected) {
        fragment.permissionChecker = injected;
    }

    /**
     * LocaleChangeListener from this package is stored as notifier, where ChatCreateFragment keeps
     * it as localePicker.
     */
    public static void injectChatHelper(ChatCreateFragmentNew fragment, LocaleChangeListener injected) {
        fragment.notifier = injected;
    }

    public static void injectTaskExecutor(ChatCreateFragmentNew fragment, TaskExecutor injected) {
        fragment.chatStorage = injected;
    }

    public static void injectResourceHelper(ChatCreateFragmentNew fragment, LocaleProvider injected) {
        fragment.localeProvider = injected;
    }
}
