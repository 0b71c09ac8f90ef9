/*
 * Adds Hilt injection to a menu-capable fragment base. On either onAttach overload it builds a
 * component context wrapper around the host context once, then injects dependencies once, guarded
 * by a flag. getContext returns that wrapper instead of the plain host context.
 * onGetLayoutInflater clones the inflater onto a fresh wrapper so that inflated views see the
 * fragment component.
 */
package net.syronix.channels;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;
import unnamed.ComponentManager;
import unnamed.FragmentInjector;

abstract class BaseHiltFragment extends BaseMenuFragment {
    private ContextWrapper contextWrapper;

    private boolean hiltContextReady;

    BaseHiltFragment() {
    }

    BaseHiltFragment(boolean hasMenu) {
        super(hasMenu);
    }

    BaseHiltFragment(int layoutId) {
        super(layoutId);
    }

    BaseHiltFragment(int layoutId, boolean hasMenu) {
        super(layoutId, hasMenu);
    }

    /**
     * Creates the component context wrapper on first use.
     */
    private void ensureComponentContext() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // This flag is read only when the first wrapper is created, so once it is true the
            // wrapper always exists. getContext then keeps returning the wrapper even after
            // super.getContext() goes null on detach.
            hiltContextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Context wrapperContext = contextWrapper;
        // A second attach must come from the same activity the existing wrapper was built from. A
        // different activity fails this check instead of reusing a stale component context.
        Preconditions.checkState(
                wrapperContext == null || FragmentComponentManager.findActivity(wrapperContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        ensureComponentContext();
        injectDependencies();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureComponentContext();
        injectDependencies();
    }

    @Override
    public Context getContext() {
        if (super.getContext() == null && !hiltContextReady) {
            return null;
        }
        ensureComponentContext();
        return contextWrapper;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater baseLayoutInflater = super.onGetLayoutInflater(savedInstanceState);
        return baseLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(baseLayoutInflater, this));
    }

    /**
     * Injects the fragment's dependencies once.
     */
    @Override
    protected void injectDependencies() {
        // Both onAttach overloads reach this point, so the flag limits injection to a single run
        // per instance. The cast to ChatDialogsBaseFragment means any subclass not of that type
        // fails with ClassCastException on attach.
        if (!injected5) {
            injected5 = true;
            ((FragmentInjector) ((ComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent())
                    .injectChatDialogsBaseFragment((ChatDialogsBaseFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    private boolean injected5 = false;

}
