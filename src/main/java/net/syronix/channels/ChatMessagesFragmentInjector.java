/*
 * Static setters that write sixteen injected dependencies into ChatMessagesFragment, one field per
 * method, each a bare assignment that accepts null and overwrites any earlier value. Most types
 * come from the unnamed package; NotificationsBase and DownloadDispatcher are types of this
 * package. The method name does not tell the field: injectSettingsHelper fills messageSender,
 * injectClock fills uiHelper.
 */
package net.syronix.channels;

import unnamed.AttachmentCache;
import unnamed.AttachmentFileViewer;
import unnamed.AttachmentStore;
import unnamed.TabletLayoutStatus;
import unnamed.ActionMatcher;
import unnamed.ChatChannelRepository;
import unnamed.ChatFileStore;
import unnamed.ChatLogger;
import unnamed.ChatRepository;
import unnamed.ConnectionBridge;
import unnamed.IdProvider;
import unnamed.ChatDownloadPolicy;
import unnamed.ComplaintSender;
import unnamed.Hasher;

public final class ChatMessagesFragmentInjector {
    public static void injectErrorReporter(ChatMessagesFragment instance, IdProvider chatSettings) {
        instance.chatSettings = chatSettings;
    }

    public static void injectChatRepository(ChatMessagesFragment instance, ChatRepository chatRepository) {
        instance.chatRepository = chatRepository;
    }

    /**
     * ChatChannelRepository goes to attachmentStore, while the AttachmentStore type itself goes to
     * attachmentMapper through injectAttachmentStore; the two are easy to swap when editing.
     */
    public static void injectChatUsersSource(ChatMessagesFragment instance, ChatChannelRepository attachmentStore) {
        instance.attachmentStore = attachmentStore;
    }

    /**
     * ActionMatcher goes to linkOpener; PushMessagesFragment keeps the same type as fileStore.
     */
    public static void injectDialogCacheHolder(ChatMessagesFragment instance, ActionMatcher linkOpener) {
        instance.linkOpener = linkOpener;
    }

    public static void injectNotifications(ChatMessagesFragment instance, NotificationsBase notifications) {
        instance.notifications = notifications;
    }

    /**
     * AttachmentCache is kept as syncManager; PushMessagesFragmentInjector stores the same type as
     * tagResolver.
     */
    public static void injectAttachmentCache(ChatMessagesFragment instance, AttachmentCache syncManager) {
        instance.syncManager = syncManager;
    }

    public static void injectPageNavigator(ChatMessagesFragment instance, ConnectionBridge navigator) {
        instance.navigator = navigator;
    }

    public static void injectChatMediaLoader(ChatMessagesFragment instance, ComplaintSender dialogHelper) {
        instance.dialogHelper = dialogHelper;
    }

    /**
     * TabletLayoutStatus becomes screenConfig here; other fragments keep it as tabletLayout,
     * featureFlags or accountState.
     */
    public static void injectBundleHelper(ChatMessagesFragment instance, TabletLayoutStatus screenConfig) {
        instance.screenConfig = screenConfig;
    }

    public static void injectAppInfo(ChatMessagesFragment instance, ChatFileStore permissionChecker) {
        instance.permissionChecker = permissionChecker;
    }

    public static void injectAttachmentStore(ChatMessagesFragment instance, AttachmentStore attachmentMapper) {
        instance.attachmentMapper = attachmentMapper;
    }

    public static void injectSettingsHelper(ChatMessagesFragment instance, ChatDownloadPolicy messageSender) {
        instance.messageSender = messageSender;
    }

    /**
     * DownloadDispatcher is a type of this package, also handed to PushMessagesFragment under
     * downloadDispatcher.
     */
    public static void injectDownloadDispatcher(ChatMessagesFragment instance, DownloadDispatcher downloader) {
        instance.downloader = downloader;
    }

    public static void injectFileOpener(ChatMessagesFragment instance, AttachmentFileViewer attachmentSender) {
        instance.attachmentSender = attachmentSender;
    }

    public static void injectClock(ChatMessagesFragment instance, ChatLogger uiHelper) {
        instance.uiHelper = uiHelper;
    }

    public static void injectHasher(ChatMessagesFragment instance, Hasher analytics) {
        instance.analytics = analytics;
    }
}
