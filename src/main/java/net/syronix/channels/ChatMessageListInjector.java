/*
 * Static setters that each assign one dependency to a ChatMessageListFragment field:
 * ChatRepository to chatData, SessionState to sessionState and ChatFileStore to permissionHelper.
 */
package net.syronix.channels;

import unnamed.ChatFileStore;
import unnamed.ChatRepository;
import unnamed.SessionState;

public final class ChatMessageListInjector {
  public static void injectChatRepository(ChatMessageListFragment component, ChatRepository field) {
    component.chatData = field;
  }

  public static void injectRootCheck(ChatMessageListFragment component, SessionState field) {
    component.sessionState = field;
  }

  public static void injectAppInfo(ChatMessageListFragment component, ChatFileStore field) {
    component.permissionHelper = field;
  }
}
