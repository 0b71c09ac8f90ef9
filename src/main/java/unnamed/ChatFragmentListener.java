/*
 * Callback interface that receives a ChatFragmentOld instance when notified.
 */
package unnamed;

import net.syronix.channels.ChatFragmentOld;

public interface ChatFragmentListener {
    void onChatFragmentReady(ChatFragmentOld chatFragment);
}
