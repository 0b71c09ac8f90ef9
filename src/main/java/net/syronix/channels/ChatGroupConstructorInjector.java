/*
 * Three static setters that each place one dependency into a ChatGroupConstructor field:
 * IdProvider into accountInfo, ChatRepository into chatController and ConnectionBridge into
 * navController.
 */
package net.syronix.channels;

import unnamed.ChatRepository;
import unnamed.ConnectionBridge;
import unnamed.IdProvider;

public final class ChatGroupConstructorInjector {
  public static void injectErrorReporter(ChatGroupConstructor component, IdProvider field) {
    component.accountInfo = field;
  }

  public static void injectChatRepository(ChatGroupConstructor component, ChatRepository field) {
    component.chatController = field;
  }

  public static void injectPageNavigator(ChatGroupConstructor component, ConnectionBridge field) {
    component.navController = field;
  }
}
