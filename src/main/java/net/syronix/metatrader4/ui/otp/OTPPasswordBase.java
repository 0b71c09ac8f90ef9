package net.syronix.metatrader4.ui.otp;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import net.syronix.metatrader4.ui.common.ToolbarFragment;

import unnamed.OTPPasswordInjection;
import unnamed.fb2;
import unnamed.jj0;
import unnamed.kj1;
import unnamed.xl0;

/**
 * Hilt base for OTPPassword: wraps the host context and injects the fragment once.
 */
abstract class OTPPasswordBase extends ToolbarFragment {
    private ContextWrapper contextWrapper;
    private boolean injected = false;
    private boolean hiltEnabled;

    OTPPasswordBase() {}

    @Override
    public void N0(Activity activity) {
        super.N0(activity);
        ContextWrapper contextWrapper = this.contextWrapper;
        // The stored wrapper must belong to the same activity; a retained fragment attached to a
        // new activity fails here.
        kj1.c(contextWrapper == null || dagger.hilt.android.internal.managers.a.d(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initContext();
        inject();
    }

    @Override
    public void O0(Context context) {
        super.O0(context);
        initContext();
        inject();
    }

    private void initContext() {
        // Built once; later attaches reuse the first wrapper, which the check in N0 relies on.
        if (contextWrapper == null) {
            contextWrapper = dagger.hilt.android.internal.managers.a.b(super.Q(), this);
            hiltEnabled = jj0.a(super.Q());
        }
    }

    // hands out the Hilt context wrapper instead of the plain host context
    @Override
    public Context Q() {
        // Returns null only while detached and Hilt is off, matching a plain fragment that has no
        // context.
        if (super.Q() == null && !hiltEnabled) {
            return null;
        }
        initContext();
        return contextWrapper;
    }

    @Override
    public LayoutInflater a1(Bundle savedInstanceState) {
        LayoutInflater oldLayoutInflater = super.a1(savedInstanceState);
        // The inflater is cloned so views inflated by this fragment see the Hilt context.
        return oldLayoutInflater.cloneInContext(dagger.hilt.android.internal.managers.a.c(oldLayoutInflater, this));
    }

    @Override
    protected void inject() {
        // Both attach callbacks call this, so the flag keeps injection to one run.
        if (!injected) {
            injected = true;
            ((OTPPasswordInjection) ((xl0) fb2.a(this)).g()).injectOTPPassword((OTPPassword) fb2.a(this));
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
