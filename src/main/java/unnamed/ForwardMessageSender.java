/*
 * Starts the forward-message flow. forwardMessage puts the message id into a Bundle under
 * forward_message_id and asks the ConnectionBridge to navigate from a content container to the
 * forward-message action with that Bundle. A null message does nothing.
 */
package unnamed;

import net.syronix.channels.R;

import android.os.Bundle;

import net.syronix.channels.ChatMessage;

public class ForwardMessageSender {
    private final ConnectionBridge connectionBridge;
    private final TabletLayoutStatus authStatus;

    public ForwardMessageSender(final ConnectionBridge bridge, final TabletLayoutStatus authStatus) {
        connectionBridge = bridge;
        this.authStatus = authStatus;
    }

    public void forwardMessage(final ChatMessage message) {
        if (message == null) {
            return;
        }
        final Bundle params = new Bundle();
        params.putLong("forward_message_id", message.id);
        // The picker opens in the right panel while authStatus is active, else in the main one.
        final int from = authStatus.isActive() ? R.id.content_right :
                R.id.content;
        // The destination is the same regardless of layout; only the starting container varies.
        final int to = R.id.action_forward_message;
        connectionBridge.navigate(from, to, params);
    }
}
