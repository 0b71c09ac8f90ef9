package net.syronix.channels;

import unnamed.ChatRepository;
import unnamed.ConnectionBridge;
import unnamed.IdProvider;

public final class ChatGroupConstructorInjector {
  public static void injectAccountInfo(ChatGroupConstructor component, IdProvider field) {
    component.accountInfo = field;
  }

  public static void injectChatController(ChatGroupConstructor component, ChatRepository field) {
    component.chatController = field;
  }

  public static void injectNavController(ChatGroupConstructor component, ConnectionBridge field) {
    component.navController = field;
  }
}
