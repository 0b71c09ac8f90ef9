/*
 * Narrows Hilt's service builder: service() returns this type for chaining, and build() yields a
 * ServiceInjector.
 */
package unnamed;

import android.app.Service;

import dagger.hilt.android.internal.builders.ServiceComponentBuilder;

/**
 * Builds the component of one service.
 */
public interface ServiceBuilder extends ServiceComponentBuilder {
    @Override
    ServiceBuilder service(Service service);

    @Override
    ServiceInjector build();
}
