package unnamed;

import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Holds a dependency component: the application, activities, fragments and services that take
 * part in injection. Hilt's entry-point lookups accept any holder of this type.
 */
public interface ComponentManager<T> extends GeneratedComponentManager<T> {
}
