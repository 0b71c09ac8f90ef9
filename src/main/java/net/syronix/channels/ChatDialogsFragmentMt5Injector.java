/*
 * Static setters that write eight injected dependencies into ChatDialogsFragmentMt5 fields by
 * plain assignment, with no null check; a second call replaces the first value. Field names follow
 * roles other than their types, so the body is the guide: a ServerSelector becomes bundleHelper, a
 * LoginManager becomes userManager.
 */
package net.syronix.channels;

import unnamed.ServerSelector;
import unnamed.ChatFileStore;
import unnamed.ChatRepository;
import unnamed.DialogSyncer;
import unnamed.Provider;
import unnamed.DialogManager;
import unnamed.MessagingLocaleMapper;
import unnamed.PlayServicesStatusDialog;
import unnamed.LoginManager;

public final class ChatDialogsFragmentMt5Injector {
    public static void injectTitleFormatter(ChatDialogsFragmentMt5 fragment, ServerSelector bundleHelper) {
        fragment.bundleHelper = bundleHelper;
    }

    public static void injectChatNavigator(ChatDialogsFragmentMt5 fragment, LoginManager userManager) {
        fragment.userManager = userManager;
    }

    public static void injectArgumentProvider(ChatDialogsFragmentMt5 fragment, MessagingLocaleMapper settingsStore) {
        fragment.settingsStore = settingsStore;
    }

    /**
     * Stores the Provider itself in dataSource; no DialogSyncer is requested from it here.
     */
    public static void injectDialogSyncerProvider(ChatDialogsFragmentMt5 fragment, Provider<DialogSyncer> dataSource) {
        fragment.dataSource = dataSource;
    }

    /**
     * The ChatRepository lands in mql5Chat, while ChatDialogsBaseFragmentInjector keeps the same
     * type as accountManager.
     */
    public static void injectChatRepository(ChatDialogsFragmentMt5 fragment, ChatRepository chatRepository) {
        fragment.mql5Chat = chatRepository;
    }

    public static void injectAppInfo(ChatDialogsFragmentMt5 fragment, ChatFileStore permissionManager) {
        fragment.permissionManager = permissionManager;
    }

    public static void injectDialogSource(ChatDialogsFragmentMt5 fragment, DialogManager dialogManager) {
        fragment.dialogManager = dialogManager;
    }

    public static void injectConnectionHelper(ChatDialogsFragmentMt5 fragment, PlayServicesStatusDialog playServicesHandler) {
        fragment.actionHandler = playServicesHandler;
    }
}
