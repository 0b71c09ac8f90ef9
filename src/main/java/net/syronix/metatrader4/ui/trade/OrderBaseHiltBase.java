/*
 * Gives OrderBaseFragment its Hilt wiring. Attaching runs initContext, which wraps the host
 * context once, then inject, which passes this fragment to the component's
 * injectOrderBaseFragment. getContext and onGetLayoutInflater then hand out wrapped contexts, so
 * lookups and inflated views reach the fragment component. Nothing is reset on detach.
 */
package net.syronix.metatrader4.ui.trade;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import net.syronix.metatrader4.ui.common.ToolbarFragment;

import unnamed.ComponentManager;
import unnamed.FragmentInjector;

/**
 * Hilt base of OrderBaseFragment: wraps the host context for the fragment component and injects the
 * fragment once, on attach.
 */
abstract class OrderBaseHiltBase extends ToolbarFragment {
    private ContextWrapper contextWrapper;
    private boolean contextFixDisabled;
    private boolean injected = false;

    OrderBaseHiltBase() {
    }

    OrderBaseHiltBase(boolean compact) {
        super(compact);
    }

    OrderBaseHiltBase(int orientation) {
        super(orientation);
    }

    OrderBaseHiltBase(int orientation, boolean compact) {
        super(orientation, compact);
    }

    private void initContext() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Stored alongside the wrapper; getContext checks it when the host context is null.
            contextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails when an earlier attach built the wrapper around another activity.
        Preconditions.checkState(contextWrapper == null
                        || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        initContext();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initContext();
        inject();
    }

    @Override
    public Context getContext() {
        // With no host context and the flag false, there is nothing to wrap, so callers see null.
        // Otherwise the single stored wrapper comes back.
        if (super.getContext() == null && !contextFixDisabled) {
            return null;
        }
        initContext();
        return contextWrapper;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Each call wraps the inflater itself, so views inflated by this fragment resolve against
        // the fragment component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    protected void inject() {
        if (!injected) {
            // It is flagged before injecting, so running both onAttach overloads injects only
            // once.
            injected = true;
            ((FragmentInjector) ((ComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent())
                    .injectOrderBaseFragment((OrderBaseFragment) UnsafeCasts.unsafeCast(this));
        }
    }
}
