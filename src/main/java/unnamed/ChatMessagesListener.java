/*
 * Callback that receives a ChatMessagesFragment once that fragment is ready.
 */
package unnamed;

import net.syronix.channels.ChatMessagesFragment;

public interface ChatMessagesListener {

    void onChatMessagesReady(ChatMessagesFragment fragment);
}
