/*
 * Supplies the symbols fragment with a Hilt context wrapper and injects its fields on attach.
 * initContext creates the wrapper the first time it is needed. Both attach callbacks call
 * initContext and then inject, which hands the SymbolsFragment to the component returned by
 * generatedComponent(). The injected flag ensures this happens once per instance. getContext and
 * onGetLayoutInflater expose the same wrapper to callers and to view inflation.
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

abstract class SymbolsFragmentBase extends ToolbarFragment {

    /**
     * Lazily built wrapper that stays set after it is first created.
     */
    private ContextWrapper contextWrapper;
    private boolean contextAvailable;
    private boolean injected = false;

    SymbolsFragmentBase() {}

    SymbolsFragmentBase(boolean flag) {
        super(flag);
    }

    SymbolsFragmentBase(int resId) {
        super(resId);
    }

    SymbolsFragmentBase(int resId, boolean flag) {
        super(resId, flag);
    }

    private void initContext() {
        if (contextWrapper == null) {
            contextWrapper = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // If this flag is set, getContext keeps returning the wrapper after super.getContext()
            // turns null.
            contextAvailable = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws with this message when an existing wrapper belongs to a different activity than
        // the one now attaching. It passes on the first attach.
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
        // An unattached fragment with no wrapper yet answers null instead of wrapping a null
        // context.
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
            // Set first, so a second onAttach, or an injection that throws, does not inject again.
            injected = true;
            ((FragmentInjector) ((ComponentManager) UnsafeCasts.unsafeCast(this))
                    .generatedComponent()).injectSymbolsFragment((SymbolsFragment) UnsafeCasts.unsafeCast(this));
        }
    }
}
