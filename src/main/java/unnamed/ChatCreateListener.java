/*
 * Declares one callback that receives the chat-creation fragment.
 */
package unnamed;

import net.syronix.channels.ChatCreateFragmentNew;

public interface ChatCreateListener {

    void onChatCreated(ChatCreateFragmentNew fragment);
}
