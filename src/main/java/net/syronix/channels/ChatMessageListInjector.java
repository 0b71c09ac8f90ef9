package net.syronix.channels;

import unnamed.ChatFileStore;
import unnamed.ChatRepository;
import unnamed.SessionState;

public final class ChatMessageListInjector {
  public static void injectChatData(ChatMessageListFragment component, ChatRepository field) {
    component.chatData = field;
  }

  public static void injectSessionState(ChatMessageListFragment component, SessionState field) {
    component.sessionState = field;
  }

  public static void injectPermissionHelper(ChatMessageListFragment component, ChatFileStore field) {
    component.permissionHelper = field;
  }
}
