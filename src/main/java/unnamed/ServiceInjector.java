/*
 * A Hilt service component with one members-injection method for each of three service classes.
 * Each service must be passed to the method declared for its own type.
 */
package unnamed;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.internal.GeneratedComponent;

import net.syronix.channels.PushJobService;
import net.syronix.channels.PushMessageService;
import net.syronix.metatrader4.notification.FCMService;

/**
 * The component of one service: injects the service's fields.
 */
public abstract class ServiceInjector implements ServiceComponent, GeneratedComponent {
    public abstract void injectPushJobService(PushJobService service);

    public abstract void injectFCMService(FCMService service);

    public abstract void injectPushMessageService(PushMessageService service);
}
