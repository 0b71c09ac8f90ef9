package unnamed;

import net.syronix.metatrader4.notification.FCMService;

/**
 * Field setters called by the service component; each just assigns the given dependency.
 */
public final class FcmInjector {
    public static void injectConfigLoader(FCMService service, ConfigLoader value) {
        // The setter names differ from the fields: the ConfigLoader goes into messageService and
        // the PushReceiver into messageHandler.
        service.messageService = value;
    }

    public static void injectPushReceiver(FCMService service, PushReceiver value) {
        service.messageHandler = value;
    }
}
