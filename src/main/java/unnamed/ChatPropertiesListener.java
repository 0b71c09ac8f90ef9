/*
 * Callback that receives a ChatPropertiesFragment once that fragment is ready.
 */
package unnamed;

import net.syronix.channels.ChatPropertiesFragment;

public interface ChatPropertiesListener {

    void onChatPropertiesReady(ChatPropertiesFragment fragment);
}
