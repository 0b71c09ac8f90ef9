package unnamed;

import java.util.Set;

import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;

/**
 * Creates the factory factory that makes the view models whose class names are in keys.
 */
public final class InternalFactoryFactoryCreator {
    /**
     * Static entry only.
     */
    private InternalFactoryFactoryCreator() {
    }

    public static DefaultViewModelFactories.InternalFactoryFactory create(Set<String> keys,
            ViewModelComponentBuilder builder) {
        // Passes keys and builder through to Hilt's generated factory unchanged.
        return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(keys, builder);
    }
}
