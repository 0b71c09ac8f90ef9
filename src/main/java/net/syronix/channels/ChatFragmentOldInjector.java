/*
 * Static helpers that each store one supplied object into one field of a ChatFragmentOld, with no
 * checks and no other effect. All fifteen target distinct fields, so they are independent of each
 * other and call order does not matter.
 */
package net.syronix.channels;

import unnamed.ActionMatcher;
import unnamed.AttachmentCache;
import unnamed.AttachmentOpener;
import unnamed.AttachmentFileViewer;
import unnamed.AttachmentStore;
import unnamed.TabletLayoutStatus;
import unnamed.ChatFileStore;
import unnamed.Logger;
import unnamed.ChatRepository;
import unnamed.ChatNotifier;
import unnamed.ConnectionBridge;
import unnamed.MessageLinkShare;
import unnamed.PopupPresenter;
import unnamed.PushNotifier;

public final class ChatFragmentOldInjector {
  /**
   * A null argument is stored as is; nothing here rejects it.
   */
  public static void injectDownloadDispatcher(ChatFragmentOld component, DownloadDispatcher field) {
    component.downloadDispatcher = field;
  }

  public static void injectAttachmentStore(ChatFragmentOld component, AttachmentStore field) {
    component.userCache = field;
  }

  /**
   * Method names do not always follow the target field: this one stores a Logger into logger, and
   * injectAppInfo stores a ChatFileStore into attachmentLoader, so read the body before relying on
   * a name.
   */
  public static void injectClock(ChatFragmentOld component, Logger field) {
    component.logger = field;
  }

  public static void injectChatRepository(ChatFragmentOld component, ChatRepository field) {
    component.chatStore = field;
  }

  public static void injectPageNavigator(ChatFragmentOld component, ConnectionBridge field) {
    component.dialogUpdater = field;
  }

  public static void injectAttachmentDownloader(ChatFragmentOld component, AttachmentOpener field) {
    component.contactCache = field;
  }

  public static void injectFileOpener(ChatFragmentOld component, AttachmentFileViewer field) {
    component.fileViewer = field;
  }

  public static void injectMessageLinkShare(ChatFragmentOld component, MessageLinkShare field) {
    component.messageSource = field;
  }

  public static void injectAppInfo(ChatFragmentOld component, ChatFileStore field) {
    component.attachmentLoader = field;
  }

  public static void injectUpdateObserver(ChatFragmentOld component, PopupPresenter field) {
    component.menuPresenter = field;
  }

  public static void injectPushNotifier(ChatFragmentOld component, PushNotifier field) {
    component.presenceTracker = field;
  }

  /**
   * The field receives a TabletLayoutStatus; go by the parameter type, not the field or method
   * name, to know what the fragment holds.
   */
  public static void injectBundleHelper(ChatFragmentOld component, TabletLayoutStatus field) {
    component.networkState = field;
  }

  public static void injectChatSession(ChatFragmentOld component, ChatNotifier field) {
    component.chatNotifier = field;
  }

  public static void injectAttachmentCache(ChatFragmentOld component, AttachmentCache field) {
    component.imageLoader = field;
  }

  public static void injectDialogCacheHolder(ChatFragmentOld component, ActionMatcher field) {
    component.attachmentSource = field;
  }
}
