/*
 * Hooks a dialog fragment into Hilt dependency injection. On attach it wraps the host context
 * once, then injects the fragment once through the component held by a lazily created
 * FragmentComponentManager. getContext and the layout inflater hand out wrapped contexts, so code
 * that uses them sees this fragment's component. The default ViewModel factory is passed through
 * Hilt's fragment factory, with the superclass factory as the fallback.
 */
package net.syronix.channels;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import unnamed.FragmentInjector;
import unnamed.ComponentManager;

abstract class ComponentFragmentBase extends androidx.fragment.app.DialogFragment implements ComponentManager {
    /**
     * Built on the first attach or on the first getContext call while attached, then kept. Later
     * attaches reuse it, which is why onAttach(Activity) checks that the activity has not changed.
     */
    private ContextWrapper contextWrapper;
    /**
     * Read from Hilt's flag on the host context when the wrapper is built. When set, getContext
     * keeps returning the wrapper after super.getContext() has gone null.
     */
    private boolean disableGetContextFix;
    /**
     * Volatile, so the double-checked lock in getComponentManager publishes a fully built manager
     * to other threads.
     */
    private volatile dagger.hilt.android.internal.managers.FragmentComponentManager componentManager;
    /** Lock for creating the component manager. */
    private final Object componentLock = new Object();
    /**
     * Both onAttach overloads call inject, and the framework's onAttach(Context) may itself call
     * onAttach(Activity). This flag keeps injection to one run per instance.
     */
    private boolean injected = false;

    ComponentFragmentBase() {
        super();
    }

    ComponentFragmentBase(int contentLayoutId) {
        super(contentLayoutId);
    }

    private void injectContextIfNeeded() {
        if (contextWrapper == null) {
            contextWrapper =
                    dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * The outer check avoids locking once the manager exists. The inner check stops two threads
     * that both saw null from creating two managers.
     */
    public final dagger.hilt.android.internal.managers.FragmentComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Creates the component manager. This method can be overridden to provide custom behavior.
     */
    protected dagger.hilt.android.internal.managers.FragmentComponentManager createComponentManager() {
        return new dagger.hilt.android.internal.managers.FragmentComponentManager(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = contextWrapper;
        // A second attach to a different activity is rejected, because the kept wrapper still
        // resolves to the first activity.
        Preconditions.checkState(
                wrapper == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        injectContextIfNeeded();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        injectContextIfNeeded();
        inject();
    }

    /**
     * Injects this fragment's dependencies; runs only on the first call.
     */
    protected void inject() {
        // The flag is set before the injector call, so a failing or re-entrant injection is not
        // retried. The component is cast to FragmentInjector and this fragment is cast unchecked
        // to InjectedFragment.
        if (!injected) {
            injected = true;
            ((FragmentInjector) generatedComponent())
                    .injectFragment((InjectedFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public Context getContext() {
        // Returns null when super.getContext() is null unless disableGetContextFix is set. Otherwise
        // callers get the wrapper, not super.getContext().
        if (super.getContext() == null && !disableGetContextFix) {
            return null;
        }
        // If this runs before onAttach has made the wrapper, it creates the wrapper here, so both
        // paths end with the same wrapper.
        injectContextIfNeeded();
        return contextWrapper;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater localInflater = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated for this fragment get a context wrapped around the inflater's own
        // context, tied to this fragment.
        return localInflater.cloneInContext(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(localInflater, this));
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's factory wraps the superclass default and falls back to it.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
