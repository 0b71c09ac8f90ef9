/*
 * Static setters that fill fourteen ChatDialogsBaseFragment fields, each by one direct assignment
 * of its argument. Nothing here checks for null or guards against a second call, which overwrites
 * the field. The field a method fills is named in its body, not in the method name:
 * injectRootCheck sets loginState, injectHasher sets analytics.
 */
package net.syronix.channels;

import unnamed.Hasher;
import unnamed.ActivityTracker;
import unnamed.ChatRepository;
import unnamed.ConnectionBridge;
import unnamed.ContactList;
import unnamed.IdProvider;
import unnamed.LoginState;
import unnamed.MessagingLocaleMapper;
import unnamed.PlayServicesStatusDialog;
import unnamed.PushNotifier;
import unnamed.ServerSelector;
import unnamed.DialogSyncer;
import unnamed.Provider;
import unnamed.SignInHandler;

public final class ChatDialogsBaseFragmentInjector {
    /**
     * ChatRepository is stored as accountManager here; other fragments in this package keep the
     * same type as chatRepository, chatManager or mql5Chat.
     */
    public static void injectChatRepository(ChatDialogsBaseFragment receiver,
            ChatRepository accountManager) {
        receiver.accountManager = accountManager;
    }

    public static void injectRootCheck(ChatDialogsBaseFragment receiver,
            LoginState loginState) {
        receiver.loginState = loginState;
    }

    public static void injectNotifications(ChatDialogsBaseFragment receiver,
            NotificationsBase notifications) {
        receiver.notifications = notifications;
    }

    public static void injectPushNotifier(ChatDialogsBaseFragment receiver, PushNotifier sharer) {
        receiver.sharer = sharer;
    }

    public static void injectContactList(ChatDialogsBaseFragment receiver,
            ContactList dialogStore) {
        receiver.dialogStore = dialogStore;
    }

    public static void injectChatSettings(ChatDialogsBaseFragment receiver,
            ActivityTracker listenerHub) {
        receiver.listenerHub = listenerHub;
    }

    public static void injectErrorReporter(ChatDialogsBaseFragment receiver, IdProvider settings) {
        receiver.settings = settings;
    }

    /**
     * PlayServicesStatusDialog is kept in appSettings; ChatDialogsFragmentMt5 stores the same type
     * as actionHandler.
     */
    public static void injectConnectionHelper(ChatDialogsBaseFragment receiver,
            PlayServicesStatusDialog appSettings) {
        receiver.appSettings = appSettings;
    }

    public static void injectHasher(ChatDialogsBaseFragment receiver, Hasher analytics) {
        receiver.analytics = analytics;
    }

    public static void injectArgumentProvider(ChatDialogsBaseFragment receiver,
            MessagingLocaleMapper languageResolver) {
        receiver.languageResolver = languageResolver;
    }

    /**
     * ConnectionBridge goes to navigator, the name most fragments in this package give it;
     * ChatBannedUsersFragment keeps it as chatController instead.
     */
    public static void injectPageNavigator(ChatDialogsBaseFragment receiver,
            ConnectionBridge navigator) {
        receiver.navigator = navigator;
    }

    public static void injectTitleFormatter(ChatDialogsBaseFragment receiver,
            ServerSelector serverSelector) {
        receiver.serverSelector = serverSelector;
    }

    public static void injectChatNavigator(ChatDialogsBaseFragment receiver,
            SignInHandler signInHandler) {
        receiver.signInHandler = signInHandler;
    }

    /**
     * Keeps the Provider itself rather than a DialogSyncer; this setter asks it for no instance,
     * so none is created here.
     */
    public static void injectDialogSyncerProvider(ChatDialogsBaseFragment receiver,
            Provider<DialogSyncer> profileShareProvider) {
        receiver.profileShareProvider = profileShareProvider;
    }
}
