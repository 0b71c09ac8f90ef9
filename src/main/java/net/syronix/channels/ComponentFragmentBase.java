package net.syronix.channels;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.v;

import unnamed.FragmentInjector;
import unnamed.ViewModelFactories;
import unnamed.HiltComponentLocator;
import unnamed.HiltContextCheck;
import unnamed.Preconditions2;
import unnamed.ComponentManager;

abstract class ComponentFragmentBase extends androidx.fragment.app.c implements ComponentManager {
    private ContextWrapper contextWrapper;
    private boolean disableGetContextFix;
    /**
     * volatile is needed so the double-checked locking in getComponentManager publishes a fully
     * built manager.
     */
    private volatile dagger.hilt.android.internal.managers.FragmentComponentManager componentManager;
    /** Lock for creating the component manager. */
    private final Object componentLock = new Object();
    /**
     * Guards inject() so dependencies are set only once, even though N0 and O0 both call it.
     */
    private boolean injected = false;

    ComponentFragmentBase() {
        super();
    }

    ComponentFragmentBase(int contentLayoutId) {
        super(contentLayoutId);
    }

    private void injectContextIfNeeded() {
        // Created once. Later calls reuse the wrapper and the cached flag.
        if (contextWrapper == null) {
            contextWrapper =
                    dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.Q(), this);
            disableGetContextFix = HiltContextCheck.isGetContextFixDisabled(super.Q());
        }
    }

    public final dagger.hilt.android.internal.managers.FragmentComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                // The second null check inside the lock keeps two threads from creating two
                // managers.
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
    public void N0(Activity activity) {
        super.N0(activity);
        ContextWrapper wrapper = contextWrapper;
        // Rejects attaching to a different activity, because the cached wrapper and the injected
        // fields belong to the first one.
        Preconditions2.checkState(
                wrapper == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        injectContextIfNeeded();
        inject();
    }

    @Override
    public void O0(Context context) {
        super.O0(context);
        injectContextIfNeeded();
        inject();
    }

    /**
     * Injects this fragment's dependencies; runs only on the first call.
     */
    protected void inject() {
        if (!injected) {
            injected = true;
            ((FragmentInjector) generatedComponent())
                    .injectFragment((InjectedFragment) HiltComponentLocator.unsafeCast(this));
        }
    }

    @Override
    public Context Q() {
        // Returns null when super.Q() is null unless disableGetContextFix is set. Otherwise
        // callers get the wrapper, not super.Q().
        if (super.Q() == null && !disableGetContextFix) {
            return null;
        }
        injectContextIfNeeded();
        return contextWrapper;
    }

    @Override
    public LayoutInflater a1(Bundle savedInstanceState) {
        LayoutInflater localInflater = super.a1(savedInstanceState);
        // Clones the inflater with a component wrapper so that views inflated from it see that
        // wrapped context.
        return localInflater.cloneInContext(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(localInflater, this));
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public v.b l() {
        return ViewModelFactories.getFragmentFactory(this, super.l());
    }
}
