package net.syronix.metatrader4.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.v;

import unnamed.ActionBarFragmentGeneratedInjector;
import unnamed.ViewModelFactories;
import unnamed.HiltComponentLocator;
import unnamed.HiltContextCheck;
import unnamed.Preconditions2;
import unnamed.ComponentManager;

/**
 * Hilt-style fragment base: wraps the context, creates the component lazily and injects once.
 */
abstract class HiltBaseFragment extends androidx.fragment.app.c implements ComponentManager
{
    private final Object componentLock;
    private ContextWrapper componentContext;
    private boolean disableContextWrapper;
    private volatile dagger.hilt.android.internal.managers.a componentManager;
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

    private void ensureContextWrapper() {
        if (componentContext == null) {
            // The wrapper is made once and kept for the fragment's whole life.
            componentContext = dagger.hilt.android.internal.managers.a.b(super.Q(), this);
            disableContextWrapper = HiltContextCheck.isContextFixDisabled(super.Q());
        }
    }

    public final dagger.hilt.android.internal.managers.a getComponentManager() {
        if (componentManager == null) {
            // Double-checked locking; the volatile field makes the second check reliable.
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = this.createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected dagger.hilt.android.internal.managers.a createComponentManager() {
        return new dagger.hilt.android.internal.managers.a(this);
    }

    protected void injectOnce() {
        if (!injected) {
            // Marked before injecting, so a repeated attach never injects again.
            injected = true;
            ((ActionBarFragmentGeneratedInjector)generatedComponent()).injectActionBarFragment((ActionBarFragment)HiltComponentLocator.cast(this));
        }
    }

    @Override
    public void N0(final Activity activity) {
        super.N0(activity);
        final ContextWrapper componentContext = this.componentContext;
        // Reattaching to a different activity breaks the cached wrapper, so it fails fast.
        Preconditions2.checkState(componentContext == null || dagger.hilt.android.internal.managers.a.d(componentContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.ensureContextWrapper();
        this.injectOnce();
    }

    @Override
    public void O0(final Context context) {
        super.O0(context);
        this.ensureContextWrapper();
        this.injectOnce();
    }

    @Override
    public Context Q() {
        // Not attached gives null unless the wrapper fix is disabled.
        if (super.Q() == null && !disableContextWrapper) {
            return null;
        }
        this.ensureContextWrapper();
        return (Context)componentContext;
    }

    @Override
    public LayoutInflater a1(final Bundle bundle) {
        final LayoutInflater inflater = super.a1(bundle);
        // Inflater gets the wrapped context so views inflated by this fragment can take injection.
        return inflater.cloneInContext(dagger.hilt.android.internal.managers.a.c(inflater, this));
    }

    @Override
    public final Object generatedComponent() {
        return this.getComponentManager().g();
    }

    @Override
    public v.b l() {
        return ViewModelFactories.getFragmentFactory(this, super.l());
    }
}
