/*
 * A static-only holder around Hilt's lifecycle-module provider; the private constructor keeps it
 * from being instantiated.
 */
package unnamed;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;

/**
 * Provides a new lifecycle for each retained (configuration-surviving) component.
 */
public final class RetainedLifecycleFactory {
    private RetainedLifecycleFactory() {
    }

    /**
     * Nothing is cached here: each call returns whatever Hilt's provider returns.
     */
    public static ActivityRetainedLifecycle provide() {
        return ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory
                .provideActivityRetainedLifecycle();
    }
}
