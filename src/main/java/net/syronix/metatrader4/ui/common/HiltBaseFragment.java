/*
 * Hilt wiring for a DialogFragment: on attach it wraps the host context with a fragment component
 * context and injects the fragment once. The component manager is created lazily under a lock and
 * serves generatedComponent(), which injectOnce casts to FragmentInjector to inject this instance.
 * getContext and the layout inflater hand out the wrapped context so views and lookups made by
 * this fragment see its component, and the default ViewModel factory is wrapped the same way.
 */
package net.syronix.metatrader4.ui.common;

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

abstract class HiltBaseFragment extends androidx.fragment.app.DialogFragment implements ComponentManager
{
    /**
     * Guards lazy creation of componentManager in getComponentManager.
     */
    private final Object componentLock;
    private ContextWrapper componentContext;
    private boolean disableContextWrapper;
    /**
     * volatile so the unlocked first null check in getComponentManager sees a fully built manager.
     */
    private volatile FragmentComponentManager componentManager;
    /**
     * Keeps injection to a single run even when both onAttach overloads fire or the fragment
     * attaches again.
     */
    private boolean injected;

    HiltBaseFragment() {
        componentLock = new Object();
        injected = false;
    }

    HiltBaseFragment(final int layoutId) {
        super(layoutId);
        componentLock = new Object();
        injected = false;
    }

    /**
     * Built once from the base context; later calls keep the first wrapper and the flag read along
     * with it.
     */
    private void ensureContextWrapper() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            disableContextWrapper = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * Double-checked locking: the outer check skips the lock once the manager exists, the inner
     * one stops two threads that both saw null from creating two managers.
     */
    public final FragmentComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = this.createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    /**
     * The flag is set before injecting, so a repeated call does not inject twice; the instance is
     * handed to injectActionBarFragment as an ActionBarFragment.
     */
    protected void injectOnce() {
        if (!injected) {
            injected = true;
            ((FragmentInjector)generatedComponent()).injectActionBarFragment((ActionBarFragment)UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        final ContextWrapper componentContext = this.componentContext;
        // Rejects a second attach to a different activity: a wrapper kept from before must point
        // at the same activity passed here.
        Preconditions.checkState(componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.ensureContextWrapper();
        this.injectOnce();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.ensureContextWrapper();
        this.injectOnce();
    }

    @Override
    public Context getContext() {
        // While detached the base context is null and null is returned, unless the Hilt flag
        // disabling that behaviour was read as set, in which case the wrapper is returned.
        if (super.getContext() == null && !disableContextWrapper) {
            return null;
        }
        this.ensureContextWrapper();
        return (Context)componentContext;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(final Bundle bundle) {
        final LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        // Cloning with the wrapper makes views inflated by this fragment see the component
        // context.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final Object generatedComponent() {
        return this.getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's fragment factory wraps the framework default so injected ViewModels can be
        // created.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
