/*
 * Sets up Hilt injection for a fragment by hand. Either onAttach overload wraps the host context
 * once and reads the get-context fix flag, then injects the fragment as a ToolbarFragment through
 * the generated FragmentInjector. getContext and onGetLayoutInflater hand out wrapped contexts, so
 * callers and inflated views resolve dependencies from this fragment's component. The component
 * manager is built lazily under a lock and shared by generatedComponent and inject.
 */
package net.syronix.metatrader4.ui.common;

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

/**
 * Base fragment that installs its Hilt components manually.
 */
abstract class InjectableFragment extends Fragment implements ComponentManager {

    /**
     * Set once by initContext and not cleared in this class; a non-null value means the context is
     * already wrapped.
     */
    private ContextWrapper baseContext;
    /**
     * When true, getContext keeps returning the wrapper even after super.getContext() becomes
     * null.
     */
    private boolean disableGetContext;

    // Lazily created in getComponentManager().
    private volatile FragmentComponentManager componentManager;

    /**
     * Set before injecting, so that a second onAttach call does nothing.
     */
    private boolean injected = false;

    // Guards the lazy creation of the component manager.
    private final Object componentManagerLock = new Object();

    InjectableFragment() {
    }

    InjectableFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    private void initContext() {
        if (baseContext == null) {
            baseContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            disableGetContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * Called when a fragment is attached to an activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ContextWrapper wrappedContext = baseContext;
        // A wrapper kept from an earlier attach must belong to this same activity, because
        // initContext never replaces it.
        Preconditions.checkState(wrappedContext == null
                        || FragmentComponentManager.findActivity(wrappedContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");

        initContext();
        inject();
    }

    /**
     * Called when a fragment is attached to its context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initContext();
        inject();
    }

    /**
     * @return The context this Hilt Fragment is currently associated with.
     */
    @Override
    public Context getContext() {
        // Returns null while detached, as the base Fragment does, unless the fix flag is disabled.
        if (super.getContext() == null && !disableGetContext) {
            return null;
        }

        initContext();
        return baseContext;
    }

    /**
     * Wraps the inflater so that inflated views receive the Hilt context.
     */
    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        // Gives inflated views a context tied to this fragment's component rather than only the
        // activity's.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * The volatile field lets the unlocked read see a fully built manager, and the second check
     * inside the lock stops two threads from each creating one.
     */
    public final FragmentComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Creates the fragment component manager.
     */
    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    /**
     * Injects this fragment, only once.
     */
    protected void inject() {
        if (!injected) {
            injected = true;

            FragmentInjector component = (FragmentInjector) generatedComponent();
            // Only ToolbarFragment subclasses can be injected; for any other subclass this cast
            // throws ClassCastException.
            ToolbarFragment fragment = (ToolbarFragment) UnsafeCasts.unsafeCast(this);
            component.injectToolbarFragment(fragment);
        }
    }
}
