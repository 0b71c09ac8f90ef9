package net.syronix.channels;

import unnamed.Logger;
import unnamed.ChatChannelRepository;
import unnamed.ConnectionBridge;
import unnamed.ChatRepository;
import unnamed.LocaleProvider;
import unnamed.IdProvider;
import unnamed.TaskExecutor;
import unnamed.AuthStatus;

/**
 * Static field setters for ChatCreateFragmentNew. Each assigns the given object as is, so a null
 * argument leaves that field null.
 */
public final class ChatCreateFragmentNewBinder {
    public static void setSession(ChatCreateFragmentNew fragment, IdProvider injected) {
        fragment.session = injected;
    }

    public static void setAppSettings(ChatCreateFragmentNew fragment, Logger injected) {
        fragment.appSettings = injected;
    }

    public static void setImageHelper(ChatCreateFragmentNew fragment, ChatRepository injected) {
        fragment.imageHelper = injected;
    }

    public static void setNavController(ChatCreateFragmentNew fragment, ConnectionBridge injected) {
        fragment.navController = injected;
    }

    public static void setFileManager(ChatCreateFragmentNew fragment, ChatChannelRepository injected) {
        fragment.fileManager = injected;
    }

    public static void setPermissionChecker(ChatCreateFragmentNew fragment, AuthStatus injected) {
        fragment.permissionChecker = injected;
    }

    /**
     * The parameter type must stay assignable to the fragment field's type.
     */
    public static void setNotifier(ChatCreateFragmentNew fragment, LocaleChangeListener injected) {
        fragment.notifier = injected;
    }

    public static void setChatStorage(ChatCreateFragmentNew fragment, TaskExecutor injected) {
        fragment.chatStorage = injected;
    }

    public static void setLocaleProvider(ChatCreateFragmentNew fragment, LocaleProvider injected) {
        fragment.localeProvider = injected;
    }
}
