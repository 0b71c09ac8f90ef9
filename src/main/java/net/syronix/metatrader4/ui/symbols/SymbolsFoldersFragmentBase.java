/*
 * Wraps the symbol folders fragment's Context for Hilt and performs its member injection when it
 * is attached. initContext creates the wrapper lazily, and both onAttach overloads run it before
 * inject. inject passes the SymbolsFoldersFragment to the host component, guarded by a once-only
 * flag. getContext and onGetLayoutInflater return or use that same wrapper, so inflated views
 * share it.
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

abstract class SymbolsFoldersFragmentBase extends ToolbarFragment {

    /**
     * Created lazily by initContext and kept for the fragment's lifetime; nothing here resets it.
     */
    private ContextWrapper contextWrapper;
    private boolean contextAvailable;
    private boolean injected = false;

    SymbolsFoldersFragmentBase() {}

    SymbolsFoldersFragmentBase(boolean flag) {
        super(flag);
    }

    SymbolsFoldersFragmentBase(int resId) {
        super(resId);
    }

    SymbolsFoldersFragmentBase(int resId, boolean flag) {
        super(resId, flag);
    }

    private void initContext() {
        if (contextWrapper == null) {
            contextWrapper = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Decides whether getContext may keep returning the wrapper once the underlying
            // context is gone.
            contextAvailable = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rejects a re-attach to a different activity than the one already wrapped. The first
        // attach passes because no wrapper exists yet.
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
        // Returns null for a fragment that has no context and has never built a wrapper.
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
            // Marked before injecting, so each instance is injected at most once even if both
            // onAttach overloads run.
            injected = true;
            ((FragmentInjector) ((ComponentManager) UnsafeCasts.unsafeCast(this))
                    .generatedComponent()).injectSymbolsFoldersFragment((SymbolsFoldersFragment) UnsafeCasts.unsafeCast(this));
        }
    }
}
