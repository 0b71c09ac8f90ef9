/*
 * Hilt base for a fragment. It builds its dependency component lazily, wraps the host context so
 * lookups go through that component, and injects members into the concrete PopularChannelsFragment
 * on first attach. getContext, the layout inflater and the default ViewModel factory all hand out
 * component-aware objects. Both onAttach overloads create the wrapper before injecting.
 */
package net.syronix.channels;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import unnamed.ComponentManager;
import unnamed.FragmentInjector;

abstract class HiltComponentFragment extends Fragment implements ComponentManager {
    /**
     * Created once on first use by getComponentManager; volatile so the double-checked lock below
     * publishes it fully to other threads.
     */
    private volatile FragmentComponentManager componentManager;
    private ContextWrapper contextWrapper;
    private final Object componentLock = new Object();
    private boolean injected = false;
    private boolean hasParentContext;

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public Context getContext() {
        // While detached, super.getContext() is null and null is returned, unless the fix flag
        // stored by ensureContext is set, in which case the earlier wrapper is returned.
        if (super.getContext() == null && !hasParentContext) {
            return null;
        }
        ensureContext();
        return contextWrapper;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater inf = super.onGetLayoutInflater(bundle);
        // Cloning the inflater with a wrapped context ties inflated views to this fragment's
        // component.
        return inf.cloneInContext(FragmentComponentManager.createContextWrapper(inf, this));
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    private void ensureContext() {
        // The wrapper is made once, from the first attached context; later calls reuse it.
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hasParentContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public final FragmentComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                // Second check inside the lock, so two racing threads still build only one
                // manager.
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        final ContextWrapper contextWrapper = this.contextWrapper;
        // Reattaching to a different activity fails here: an existing wrapper must belong to the
        // activity now attaching.
        Preconditions.checkState(
                contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! " +
                        "Hilt Fragments should not be retained.");
        ensureContext();
        injectMembers();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContext();
        injectMembers();
    }

    protected void injectMembers() {
        // Guards against double injection, since super.onAttach(Context) can also reach
        // onAttach(Activity) and both call this; the cast requires this object to be a
        // PopularChannelsFragment.
        if (!injected) {
            injected = true;
            ((FragmentInjector)generatedComponent()).injectPopularChannelsFragment((PopularChannelsFragment) UnsafeCasts.unsafeCast(this));
        }
    }
}
