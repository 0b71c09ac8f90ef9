/*
 * Builds the Hilt component for one Service on first request and returns the cached object after
 * that. Building requires the service's Application to be a ComponentManager; the code then gets
 * the ServiceComponentBuilder entry point from it and builds a component bound to this service.
 */
package unnamed;

import android.app.Application;
import android.app.Service;

import dagger.hilt.EntryPoints;
import dagger.hilt.internal.Preconditions;

public final class ServiceComponentHolder implements ComponentManager<Object> {

    private final Service service;
    private Object component;


    public ServiceComponentHolder(Service service) {
        this.service = service;
    }

    private Object createComponent() {
        Application application = service.getApplication();
        // An application of any other type fails here, with its class name in the message.
        Preconditions.checkState(application instanceof ComponentManager,
                "Hilt service must be attached to an @HiltAndroidApp Application. Found: %s",
                application.getClass());

        return EntryPoints.get(application, ServiceComponentBuilder.class)
                .serviceBuilder()
                .service(service)
                .build();
    }

    @Override
    public Object generatedComponent() {
        if (component == null) {
            component = createComponent();
        }
        return component;
    }

    public interface ServiceComponentBuilder {

        ServiceBuilder serviceBuilder();
    }
}
