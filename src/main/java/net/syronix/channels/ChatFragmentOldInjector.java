package net.syronix.channels;

import unnamed.ActionMatcher;
import unnamed.AttachmentCache;
import unnamed.AttachmentOpener;
import unnamed.AttachmentOpener2;
import unnamed.AttachmentStore;
import unnamed.AuthStatus;
import unnamed.ChatFileStore;
import unnamed.ChatLogger;
import unnamed.ChatRepository;
import unnamed.ChatService;
import unnamed.ConnectionBridge;
import unnamed.MessageLinkShare;
import unnamed.PopupHost;
import unnamed.PushNotifier;

public final class ChatFragmentOldInjector {
  public static void injectDownloadDispatcher(ChatFragmentOld component, DownloadDispatcher field) {
    component.downloadDispatcher = field;
  }

  public static void injectAttachmentStore(ChatFragmentOld component, AttachmentStore field) {
    component.attachmentStore = field;
  }

  public static void injectChatLogger(ChatFragmentOld component, ChatLogger field) {
    component.chatLogger = field;
  }

  public static void injectChatRepository(ChatFragmentOld component, ChatRepository field) {
    component.chatRepository = field;
  }

  public static void injectConnectionBridge(ChatFragmentOld component, ConnectionBridge field) {
    component.connectionBridge = field;
  }

  public static void injectAttachmentOpener(ChatFragmentOld component, AttachmentOpener field) {
    component.attachmentOpener = field;
  }

  public static void injectAttachmentOpener2(ChatFragmentOld component, AttachmentOpener2 field) {
    component.attachmentOpener2 = field;
  }

  public static void injectMessageLinkShare(ChatFragmentOld component, MessageLinkShare field) {
    component.messageLinkShare = field;
  }

  public static void injectChatFileStore(ChatFragmentOld component, ChatFileStore field) {
    component.chatFileStore = field;
  }

  public static void injectPopupHost(ChatFragmentOld component, PopupHost field) {
    component.popupHost = field;
  }

  public static void injectPushNotifier(ChatFragmentOld component, PushNotifier field) {
    component.pushNotifier = field;
  }

  public static void injectAuthStatus(ChatFragmentOld component, AuthStatus field) {
    component.authStatus = field;
  }

  public static void injectChatService(ChatFragmentOld component, ChatService field) {
    component.chatService = field;
  }

  public static void injectAttachmentCache(ChatFragmentOld component, AttachmentCache field) {
    component.attachmentCache = field;
  }

  public static void injectActionMatcher(ChatFragmentOld component, ActionMatcher field) {
    component.actionMatcher = field;
  }
}
