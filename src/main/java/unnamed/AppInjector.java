/*
 * Dagger Hilt application-wide component. Its overridden entry-point methods each call the
 * matching abstract accessor, so Hilt reaches the service builder, the activity-retained builder
 * and the fragment getContext flags through the same objects the app's own names return.
 */
package unnamed;

import java.util.Set;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import net.syronix.metatrader4.MT4Application;

/**
 * The application-wide component: injects the application and builds the service and retained
 * components.
 */
public abstract class AppInjector implements SingletonComponent, GeneratedComponent,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
        ServiceComponentManager.ServiceComponentBuilderEntryPoint,
        FragmentGetContextFix.FragmentGetContextFixEntryPoint,
        ServiceComponentHolder.ServiceComponentBuilder {
    public abstract void injectMT4Application(MT4Application application);

    @Override
    public abstract ServiceBuilder serviceBuilder();

    public abstract RetainedBuilder retainedBuilder();

    /**
     * Hilt reads these flags through getDisableFragmentGetContextFix below to decide how fragment
     * getContext behaves.
     */
    public abstract Set<Boolean> fragmentGetContextFixFlags();

    /**
     * Hilt asks here when a service is created and needs its component.
     */
    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
        return serviceBuilder();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
        return retainedBuilder();
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
        return fragmentGetContextFixFlags();
    }
}
