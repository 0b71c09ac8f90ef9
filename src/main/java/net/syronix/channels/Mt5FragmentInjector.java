package net.syronix.channels;

import unnamed.BundleHelper;
import unnamed.ChatFileStore;
import unnamed.ChatRepository;
import unnamed.DataSource;
import unnamed.DependencyProvider;
import unnamed.DialogManager;
import unnamed.MessagingLocaleMapper;
import unnamed.PlayServicesStatusDialog;
import unnamed.UserManager;

public final class Mt5FragmentInjector {
    public static void injectBundleHelper(ChatDialogsFragmentMt5 fragment, BundleHelper bundleHelper) {
        fragment.bundleHelper = bundleHelper;
    }

    public static void injectUserManager(ChatDialogsFragmentMt5 fragment, UserManager userManager) {
        fragment.userManager = userManager;
    }

    public static void injectSettingsStore(ChatDialogsFragmentMt5 fragment, MessagingLocaleMapper settingsStore) {
        fragment.settingsStore = settingsStore;
    }

    public static void injectDataSource(ChatDialogsFragmentMt5 fragment, DependencyProvider<DataSource> dataSource) {
        fragment.dataSource = dataSource;
    }

    public static void injectChatRepository(ChatDialogsFragmentMt5 fragment, ChatRepository chatRepository) {
        fragment.chatRepository = chatRepository;
    }

    public static void injectPermissionManager(ChatDialogsFragmentMt5 fragment, ChatFileStore permissionManager) {
        fragment.permissionManager = permissionManager;
    }

    public static void injectDialogManager(ChatDialogsFragmentMt5 fragment, DialogManager dialogManager) {
        fragment.dialogManager = dialogManager;
    }

    public static void injectActionHandler(ChatDialogsFragmentMt5 fragment, PlayServicesStatusDialog playServicesHandler) {
        fragment.actionHandler = playServicesHandler;
    }
}
