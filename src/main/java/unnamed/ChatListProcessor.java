/*
 * Declares five operations over chat lists, taking and returning mixed item, message and dialog
 * lists; implementations decide how filtering, conversion, appending, preparation and slicing
 * work.
 */
package unnamed;

import java.util.List;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.ChatMessage;

public interface ChatListProcessor
{
    List<Object> filterItems(List<Object> items, int type);
    List<ChatDialog> convertMessages(List<ChatMessage> messages, int type);
    List<Object> appendDialogs(ChatDialog[] dialogs, List<Object> target);
    void prepareItems(List<Object> items);
    List<ChatDialog> sliceDialogs(List<ChatDialog> dialogs, int side);
}
