package unnamed;

import android.app.Application;
import android.app.Service;

/**
 * Builds the service's dependency component lazily on first request and caches it for the
 * service's lifetime.
 */
public final class ServiceComponentHolder implements wl0<Object> {

    private final Service service;
    private Object component;


    public ServiceComponentHolder(Service service) {
        this.service = service;
    }

    private Object createComponent() {
        Application application = service.getApplication();
        // The application must itself be a component holder, otherwise the service component
        // cannot be created.
        Preconditions2.checkState(application instanceof wl0,
                "Hilt service must be attached to an @HiltAndroidApp Application. Found: %s",
                application.getClass());

        return ComponentBuilders.builder(application, ServiceComponentBuilder.class)
                .getBuilder()
                .setService(service)
                .build();
    }

    @Override
    public Object g() {
        // Not synchronized; concurrent first calls could build two components.
        if (component == null) {
            component = createComponent();
        }
        return component;
    }

    public interface ServiceComponentBuilder {

        ServiceComponent getBuilder();
    }
}
