/*
 * Supplies the injection setup for AccountParamsFragment. On attach it wraps the host context in a
 * Hilt context wrapper and injects the fragment's members through the generated component.
 * getContext and onGetLayoutInflater then hand out that wrapper, so both code and inflated views
 * resolve through it. Both onAttach overloads call initContext before inject, so the wrapper
 * exists before injection runs.
 */
package net.syronix.metatrader4.ui.accounts;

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

abstract class AccountParamsFragmentHiltBase extends ToolbarFragment {
    /**
     * Guards inject so members are injected once, even if both onAttach overloads run during the
     * same attach.
     */
    private boolean injected16 = false;

    AccountParamsFragmentHiltBase() {
        super();
    }

    AccountParamsFragmentHiltBase(boolean flag) {
        super(flag);
    }

    AccountParamsFragmentHiltBase(int layoutId) {
        super(layoutId);
    }

    AccountParamsFragmentHiltBase(int layoutId, boolean flag) {
        super(layoutId, flag);
    }

    private boolean hiltContextReady;

    private ContextWrapper hiltContext;

    /**
     * Builds the wrapper only on first use. hiltContextReady stores the FragmentGetContextFix
     * flag, which getContext reads to decide what to return after detach.
     */
    private void initContext() {
        if (hiltContext == null) {
            hiltContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hiltContextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = hiltContext;
        // If a kept fragment is reattached to a different activity, its old wrapper would still
        // point at the first activity, so that case fails here.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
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
        // With the flag unset, a detached fragment reports no context instead of returning the
        // wrapper built earlier.
        if (super.getContext() == null && !hiltContextReady) {
            return null;
        }
        initContext();
        return hiltContext;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // The cloned inflater carries a wrapped context, so views inflated for this fragment see
        // the fragment's Hilt context.
        return inflater.cloneInContext(
                FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    protected void inject() {
        if (!injected16) {
            injected16 = true;
            ((FragmentInjector) ((ComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent())
                    .injectAccountParamsFragment((AccountParamsFragment) UnsafeCasts.unsafeCast(this));
        }
    }
}
