/*
 * Supplies the Hilt setup for the password keypad fragment: on attach it wraps the host context
 * once and then injects dependencies once through the generated component. getContext and the
 * layout inflater both hand out that wrapped context instead of the raw host context. The wrapper
 * lives as long as the instance, so a later attach to a different activity is rejected.
 */
package net.syronix.metatrader4.ui.otp;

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

abstract class OTPPasswordBase extends ToolbarFragment {
    private ContextWrapper contextWrapper;
    private boolean injected = false;
    private boolean hiltEnabled;

    OTPPasswordBase() {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.contextWrapper;
        // The wrapper kept from an earlier attach belongs to its activity, so attaching to another
        // activity fails here; on the first attach it is still null and the check passes.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initContext();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initContext();
        inject();
    }

    private void initContext() {
        if (contextWrapper == null) {
            // Needs super.onAttach to have run so there is a host context to wrap; the null check
            // keeps the first wrapper and flag.
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hiltEnabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    // hands out the Hilt context wrapper instead of the plain host context
    @Override
    public Context getContext() {
        // With no host context, before attach or after detach, return null unless the flag read in
        // initContext is true.
        if (super.getContext() == null && !hiltEnabled) {
            return null;
        }
        initContext();
        return contextWrapper;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater oldLayoutInflater = super.onGetLayoutInflater(savedInstanceState);
        return oldLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(oldLayoutInflater, this));
    }

    @Override
    protected void inject() {
        // The flag turns the second onAttach path into a no-op, and the cast requires this
        // instance to be an OTPPassword.
        if (!injected) {
            injected = true;
            ((FragmentInjector) ((ComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectOTPPassword((OTPPassword) UnsafeCasts.unsafeCast(this));
        }
    }

    OTPPasswordBase(boolean enabled) {
        super(enabled);
    }

    OTPPasswordBase(int id) {
        super(id);
    }

    OTPPasswordBase(int id, boolean enabled) {
        super(id, enabled);
    }
}
