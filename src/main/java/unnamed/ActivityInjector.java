/*
 * Dagger Hilt component for one activity. Each overridden entry-point method answers by calling
 * its matching abstract accessor, so Hilt's lookups for fragment builders, view-model factories
 * and view-model keys reach the same objects as the app's own names do.
 */
package unnamed;

import java.util.Set;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;

import net.syronix.metatrader4.ui.MainActivity;
import net.syronix.metatrader4.ui.common.MetaTraderBaseActivity;

/**
 * The component of one activity: injects the activity, builds its fragment components and gives
 * the view-model factories.
 */
public abstract class ActivityInjector implements ActivityComponent, GeneratedComponent,
        FragmentComponentManager.FragmentComponentBuilderEntryPoint,
        DefaultViewModelFactories.ActivityEntryPoint,
        HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint {
    public abstract void injectMainActivity(MainActivity activity);

    public abstract void injectMetaTraderBaseActivity(MetaTraderBaseActivity activity);

    public abstract DefaultViewModelFactories.InternalFactoryFactory internalFactoryFactory();

    public abstract Set<String> viewModelKeys();

    public abstract ViewModelBuilder viewModelBuilder();

    public abstract FragmentBuilder fragmentBuilder();

    /**
     * Hilt asks for a fragment component builder here when a fragment of this activity is
     * injected.
     */
    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
        return fragmentBuilder();
    }

    /**
     * The three view-model accessors below serve Hilt's default view-model factory for this
     * activity.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        return internalFactoryFactory();
    }

    @Override
    public Set<String> getViewModelKeys() {
        return viewModelKeys();
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
        return viewModelBuilder();
    }
}
