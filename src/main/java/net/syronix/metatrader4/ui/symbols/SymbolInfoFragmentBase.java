/*
 * Gives the symbol info fragment a Hilt-wrapped Context and fills its injected fields once it is
 * attached. Both onAttach overloads build the wrapper through initContext and then call inject.
 * inject asks the host's component to populate the SymbolInfoFragment, and the injected flag
 * limits that to one call. getContext and onGetLayoutInflater both hand out the wrapper, so
 * anything inflated for this fragment sees the fragment-scoped context rather than the bare
 * activity.
 */
package net.syronix.metatrader4.ui.symbols;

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

import unnamed.FragmentInjector;
import unnamed.ComponentManager;

abstract class SymbolInfoFragmentBase extends ToolbarFragment {

    /**
     * Built on the first initContext call and never cleared here, so it outlives a detach.
     */
    private ContextWrapper contextWrapper;
    private boolean contextAvailable;
    private boolean injected = false;

    SymbolInfoFragmentBase() {}

    SymbolInfoFragmentBase(boolean flag) {
        super(flag);
    }

    SymbolInfoFragmentBase(int resId) {
        super(resId);
    }

    SymbolInfoFragmentBase(int resId, boolean flag) {
        super(resId, flag);
    }

    private void initContext() {
        if (contextWrapper == null) {
            contextWrapper = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // When this flag is set, getContext keeps returning the wrapper even after
            // super.getContext() has become null.
            contextAvailable = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails with the given message if the fragment is attached again to an activity other than
        // the one already wrapped. A first attach always passes because contextWrapper is still
        // null.
        Preconditions.checkState(
                contextWrapper == null
                        || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(contextWrapper) == activity,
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
        // contextAvailable starts false, so a fragment that was never attached answers null here
        // instead of building a wrapper around a null context.
        if (super.getContext() == null && !contextAvailable) {
            return null;
        }
        initContext();
        return contextWrapper;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(
                dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    protected void inject() {
        if (!injected) {
            // The flag is set before the call, so an injection that throws is not retried on a
            // later attach.
            injected = true;
            ((FragmentInjector) ((ComponentManager) UnsafeCasts.unsafeCast(this))
                    .generatedComponent()).injectSymbolInfoFragment((SymbolInfoFragment) UnsafeCasts.unsafeCast(this));
        }
    }
}
