/*
 * Single-method callback that is handed a ChatMessageListFragment through accept.
 */
package unnamed;

import net.syronix.channels.ChatMessageListFragment;

public interface ChannelConsumer {

    void accept(ChatMessageListFragment consumer);

}
