/*
 * Callback interface handed a PushMessageService when a push message arrives.
 */
package unnamed;

import net.syronix.channels.PushMessageService;

public interface PushMessageListener {
    void onPushMessageReceived(PushMessageService pushMessage);
}
