package unnamed;

import net.syronix.channels.PushJobService;

public final class PushJobServiceAccessor {
    /**
     * Sets the service's messageHandler field directly from outside the service.
     */
    public static void setPushPayload(PushJobService service, PushReceiver payload) {
        service.messageHandler = payload;
    }
}
