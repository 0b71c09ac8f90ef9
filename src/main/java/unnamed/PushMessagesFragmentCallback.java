/*
 * Callback through which a PushMessagesFragment is handed to an implementer.
 */
package unnamed;

import net.syronix.channels.PushMessagesFragment;

public interface PushMessagesFragmentCallback {
    void bindFragment(PushMessagesFragment fragment);
}
