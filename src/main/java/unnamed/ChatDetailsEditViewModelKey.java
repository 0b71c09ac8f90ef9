/*
 * Returns a fixed, fully qualified class name as a plain string.
 */
package unnamed;

public final class ChatDetailsEditViewModelKey {
  public static String getChatDetailsEditViewModelName() {
    return "net.syronix.channels.ChatDetailsEditViewModel";
  }
}
