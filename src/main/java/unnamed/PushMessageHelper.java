/*
 * Static helper that installs a message handler by assigning it straight into the service's field.
 */
package unnamed;

import net.syronix.channels.PushMessageService;

public final class PushMessageHelper {
    public static void setPayload(final PushMessageService pushMessageService, final PushReceiver messageHandler) {
        pushMessageService.messageHandler = messageHandler;
    }
}
