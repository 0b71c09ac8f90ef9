/*
 * Implements Hilt's retained-component entry points through two abstract accessors.
 * activityComponentBuilder and getActivityRetainedLifecycle, which Hilt's component managers call,
 * only delegate to activityBuilder and retainedLifecycle, and a concrete subclass supplies those
 * two.
 */
package unnamed;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

/**
 * The component kept across an activity's configuration changes: builds the activity components.
 */
public abstract class RetainedInjector implements ActivityRetainedComponent, GeneratedComponent,
        ActivityComponentManager.ActivityComponentBuilderEntryPoint,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {
    public abstract ActivityRetainedLifecycle retainedLifecycle();

    public abstract ActivityBuilder activityBuilder();

    /**
     * Returns the narrower ActivityBuilder under Hilt's builder interface, so managers asking for
     * an activity builder get this component's own.
     */
    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
        return activityBuilder();
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
        return retainedLifecycle();
    }
}
