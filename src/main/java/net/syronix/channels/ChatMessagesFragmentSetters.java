package net.syronix.channels;

import unnamed.AttachmentCache;
import unnamed.AttachmentOpener2;
import unnamed.AttachmentStore;
import unnamed.AuthStatus;
import unnamed.ActionMatcher;
import unnamed.ChatChannelRepository;
import unnamed.ChatFileStore;
import unnamed.ChatLogger;
import unnamed.ChatRepository;
import unnamed.ConnectionBridge;
import unnamed.IdProvider;
import unnamed.MessageSender;
import unnamed.AppHelper;
import unnamed.EventTracker;

/**
 * Static setters that assign each injected dependency to its ChatMessagesFragment field. No checks
 * are made, and the last value set wins.
 */
public final class ChatMessagesFragmentSetters {
    public static void setChatSettings(ChatMessagesFragment instance, IdProvider chatSettings) {
        instance.chatSettings = chatSettings;
    }

    public static void setChatRepository(ChatMessagesFragment instance, ChatRepository chatRepository) {
        instance.chatRepository = chatRepository;
    }

    public static void setAttachmentStore(ChatMessagesFragment instance, ChatChannelRepository attachmentStore) {
        instance.attachmentStore = attachmentStore;
    }

    public static void setLinkOpener(ChatMessagesFragment instance, ActionMatcher linkOpener) {
        instance.linkOpener = linkOpener;
    }

    public static void setNotifications(ChatMessagesFragment instance, NotificationsBase notifications) {
        instance.notifications = notifications;
    }

    public static void setSyncManager(ChatMessagesFragment instance, AttachmentCache syncManager) {
        instance.syncManager = syncManager;
    }

    public static void setNavigator(ChatMessagesFragment instance, ConnectionBridge navigator) {
        instance.navigator = navigator;
    }

    public static void setDialogHelper(ChatMessagesFragment instance, AppHelper dialogHelper) {
        instance.dialogHelper = dialogHelper;
    }

    public static void setScreenConfig(ChatMessagesFragment instance, AuthStatus screenConfig) {
        instance.screenConfig = screenConfig;
    }

    public static void setPermissionChecker(ChatMessagesFragment instance, ChatFileStore permissionChecker) {
        instance.permissionChecker = permissionChecker;
    }

    public static void setAttachmentMapper(ChatMessagesFragment instance, AttachmentStore attachmentMapper) {
        instance.attachmentMapper = attachmentMapper;
    }

    public static void setMessageSender(ChatMessagesFragment instance, MessageSender messageSender) {
        instance.messageSender = messageSender;
    }

    public static void setDownloader(ChatMessagesFragment instance, DownloadDispatcher downloader) {
        instance.downloader = downloader;
    }

    public static void setAttachmentSender(ChatMessagesFragment instance, AttachmentOpener2 attachmentSender) {
        instance.attachmentSender = attachmentSender;
    }

    public static void setUiHelper(ChatMessagesFragment instance, ChatLogger uiHelper) {
        instance.uiHelper = uiHelper;
    }

    public static void setAnalytics(ChatMessagesFragment instance, EventTracker analytics) {
        instance.analytics = analytics;
    }
}
