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

/**
 * Static setters for PushMessagesFragment. Each stores the reference in the fragment field, with
 * no null check and no copy of the object.
 */
public final class PushMessagesFragmentBinder {
    public static void setDownloadDispatcher(PushMessagesFragment fragment, DownloadDispatcher injected) {
        fragment.downloadDispatcher = injected;
    }

    public static void setAvatarLoader(PushMessagesFragment fragment, AttachmentStore injected) {
        fragment.avatarLoader = injected;
    }

    /**
     * The holder keeps one listener at a time. setListener replaces any earlier one.
     */
    public static void setBackHandler(PushMessagesFragment fragment, WeakListenerHolder injected) {
        fragment.backHandler = injected;
    }

    public static void setDialogStore(PushMessagesFragment fragment, ChatRepository injected) {
        fragment.dialogStore = injected;
    }

    public static void setNavigator(PushMessagesFragment fragment, ConnectionBridge injected) {
        fragment.navigator = injected;
    }

    public static void setNotifications(PushMessagesFragment fragment, NotificationsBase injected) {
        fragment.notifications = injected;
    }

    public static void setLinkHandler(PushMessagesFragment fragment, AttachmentOpener injected) {
        fragment.linkHandler = injected;
    }

    public static void setAttachmentStore(PushMessagesFragment fragment, MessageLinkShare injected) {
        fragment.attachmentStore = injected;
    }

    public static void setSelection(PushMessagesFragment fragment, ChatFileStore injected) {
        fragment.selection = injected;
    }

    public static void setNotificationHelper(PushMessagesFragment fragment, PushNotifier injected) {
        fragment.notificationHelper = injected;
    }

    public static void setShareHelper(PushMessagesFragment fragment, PlayServicesStatusDialog injected) {
        fragment.shareHelper = injected;
    }

    public static void setTagResolver(PushMessagesFragment fragment, AttachmentCache injected) {
        fragment.tagResolver = injected;
    }

    public static void setFileStore(PushMessagesFragment fragment, ActionMatcher injected) {
        fragment.fileStore = injected;
    }
}
