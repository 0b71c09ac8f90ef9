/*
 * Adds Hilt field injection and a component-bound context to the selected-items fragment.
 * Attaching builds one context wrapper and injects once. After that, getContext and the inflater
 * hand out wrappers tied to this fragment, and the instance must be a SelectedFragment for the
 * injector cast to hold.
 */
package net.syronix.metatrader4.ui.selected;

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

abstract class SelectedBaseFragment extends ToolbarFragment {
    private ContextWrapper contextWrapper;
    /**
     * When true, getContext keeps returning the wrapper after the base context is gone.
     */
    private boolean hasContext;
    private boolean injected = false;

    SelectedBaseFragment() {}

    // The wrapper is created lazily once a base context is available
    private void initializeComponentContext() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hasContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = contextWrapper;
        // A second attach must reach the same activity that the existing wrapper was built on, or
        // this check fails.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initializeComponentContext();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initializeComponentContext();
        inject();
    }

    @Override
    public Context getContext() {
        // Returns null while detached unless the recorded flag says to keep serving the wrapper.
        if (super.getContext() == null && !hasContext) {
            return null;
        }
        initializeComponentContext();
        return contextWrapper;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        // Views inflated through this clone see the fragment-bound wrapper as their context.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    protected void inject() {
        // Both attach overloads call this, so the flag keeps injection to one run per instance.
        if (!injected) {
            injected = true;
            ((FragmentInjector) ((ComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent())
                    .injectSelectedFragment((SelectedFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    /**
     * Forwards its arguments unchanged to ToolbarFragment.
     */
    SelectedBaseFragment(boolean z) {
        super(z);
    }

    SelectedBaseFragment(int i) {
        super(i);
    }

    SelectedBaseFragment(int i, boolean z) {
        super(i, z);
    }
}
