/*
 * Static setters that write thirteen injected dependencies into PushMessagesFragment fields, one
 * direct assignment per method with no null check, so a repeated call replaces the earlier value.
 * The body, not the method name, says which field is set: injectAttachmentStore fills avatarLoader
 * and injectMessageLinkShare fills attachmentStore.
 */
package net.syronix.channels;

import unnamed.AttachmentStore;
import unnamed.ConnectionBridge;
import unnamed.ChatRepository;
import unnamed.AttachmentCache;
import unnamed.AttachmentOpener;
import unnamed.ChatFileStore;
import unnamed.PlayServicesStatusDialog;
import unnamed.ActionMatcher;
import unnamed.PushNotifier;
import unnamed.MessageLinkShare;

public final class PushMessagesFragmentInjector {
    public static void injectDownloadDispatcher(PushMessagesFragment fragment, DownloadDispatcher injected) {
        fragment.downloadDispatcher = injected;
    }

    /**
     * Keep this apart from injectMessageLinkShare: the AttachmentStore goes to avatarLoader, while
     * a MessageLinkShare takes the attachmentStore field.
     */
    public static void injectAttachmentStore(PushMessagesFragment fragment, AttachmentStore injected) {
        fragment.avatarLoader = injected;
    }

    /**
     * WeakListenerHolder, a type of this package, becomes backHandler.
     */
    public static void injectChatSessionHolder(PushMessagesFragment fragment, WeakListenerHolder injected) {
        fragment.backHandler = injected;
    }

    public static void injectChatRepository(PushMessagesFragment fragment, ChatRepository injected) {
        fragment.dialogStore = injected;
    }

    public static void injectPageNavigator(PushMessagesFragment fragment, ConnectionBridge injected) {
        fragment.navigator = injected;
    }

    public static void injectNotifications(PushMessagesFragment fragment, NotificationsBase injected) {
        fragment.notifications = injected;
    }

    public static void injectAttachmentDownloader(PushMessagesFragment fragment, AttachmentOpener injected) {
        fragment.linkHandler = injected;
    }

    public static void injectMessageLinkShare(PushMessagesFragment fragment, MessageLinkShare injected) {
        fragment.attachmentStore = injected;
    }

    public static void injectAppInfo(PushMessagesFragment fragment, ChatFileStore injected) {
        fragment.selection = injected;
    }

    /**
     * PushNotifier is stored as notificationHelper; ChatDialogsBaseFragment keeps it as sharer.
     */
    public static void injectPushNotifier(PushMessagesFragment fragment, PushNotifier injected) {
        fragment.notificationHelper = injected;
    }

    /**
     * PlayServicesStatusDialog goes to shareHelper.
     */
    public static void injectConnectionHelper(PushMessagesFragment fragment, PlayServicesStatusDialog injected) {
        fragment.shareHelper = injected;
    }

    public static void injectAttachmentCache(PushMessagesFragment fragment, AttachmentCache injected) {
        fragment.tagResolver = injected;
    }

    /**
     * ActionMatcher becomes fileStore here and linkOpener in ChatMessagesFragment.
     */
    public static void injectDialogCacheHolder(PushMessagesFragment fragment, ActionMatcher injected) {
        fragment.fileStore = injected;
    }
}
