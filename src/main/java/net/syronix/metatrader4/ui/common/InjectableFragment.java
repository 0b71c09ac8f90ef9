package net.syronix.metatrader4.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.v;

import unnamed.ComponentManager;
import unnamed.HiltComponentLocator;
import unnamed.HiltContextCheck;
import unnamed.HiltViewModelFactory;
import unnamed.FragmentComponent;
import unnamed.Preconditions2;

/**
 * Base fragment that installs its Hilt components manually.
 */
abstract class InjectableFragment extends Fragment implements ComponentManager {

    private ContextWrapper baseContext;
    private boolean disableGetContext;

    // Lazily created in getComponentManager().
    private volatile dagger.hilt.android.internal.managers.a componentManager;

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
            // The wrapped context is built once and reused, so repeated attach callbacks keep the
            // same wrapper.
            baseContext = dagger.hilt.android.internal.managers.a.b(super.Q(), this);
            disableGetContext = HiltContextCheck.isGetContextFixDisabled(super.Q());
        }
    }

    /**
     * Called when a fragment is attached to an activity.
     */
    @Override
    public void N0(Activity activity) {
        super.N0(activity);

        ContextWrapper wrappedContext = baseContext;
        // A second attach must come from the same activity as the first; a retained fragment
        // re-attached to a new activity fails here.
        Preconditions2.checkState(wrappedContext == null
                        || dagger.hilt.android.internal.managers.a.d(wrappedContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");

        initContext();
        inject();
    }

    /**
     * Called when a fragment is attached to its context.
     */
    @Override
    public void O0(Context context) {
        super.O0(context);
        initContext();
        inject();
    }

    /**
     * @return The context this Hilt Fragment is currently associated with.
     */
    @Override
    public Context Q() {
        // With no host context this returns null, unless the context check is disabled, in which
        // case the stored wrapper is returned instead.
        if (super.Q() == null && !disableGetContext) {
            return null;
        }

        initContext();
        return baseContext;
    }

    /**
     * Wraps the inflater so that inflated views receive the Hilt context.
     */
    @Override
    public LayoutInflater a1(Bundle bundle) {
        LayoutInflater inflater = super.a1(bundle);
        // Cloning with the wrapped context makes views inflated by this fragment see the Hilt
        // context rather than the bare activity.
        return inflater.cloneInContext(dagger.hilt.android.internal.managers.a.c(inflater, this));
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().g();
    }

    @Override
    public v.b l() {
        return HiltViewModelFactory.getFragmentFactory(this, super.l());
    }

    public final dagger.hilt.android.internal.managers.a getComponentManager() {
        // Double-checked locking: the volatile field lets the unsynchronized read see a fully
        // built manager, and the lock ensures only one is created.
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
    protected dagger.hilt.android.internal.managers.a createComponentManager() {
        return new dagger.hilt.android.internal.managers.a(this);
    }

    /**
     * Injects this fragment, only once.
     */
    protected void inject() {
        if (!injected) {
            // Set before injecting so that the second attach callback, which also calls inject(),
            // does nothing.
            injected = true;

            FragmentComponent component = (FragmentComponent) generatedComponent();
            // Only works for subclasses that are ToolbarFragment; any other subclass fails this
            // cast.
            ToolbarFragment fragment = (ToolbarFragment) HiltComponentLocator.cast(this);
            component.injectToolbarFragment(fragment);
        }
    }
}
