/*
 * Base class for JournalFragment that attaches the fragment to its dependency-injection component.
 * On attach it wraps the host context once and injects dependencies into the concrete
 * JournalFragment a single time. getContext and the layout inflater both hand out wrapped
 * contexts, so code using them reaches the fragment's component. The wrapper is kept across
 * attaches, and a re-attach to a different activity is rejected.
 */
package net.syronix.metatrader4.ui.journal;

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

abstract class JournalBaseFragment extends ToolbarFragment {
    /**
     * Created lazily by initContext on first attach and kept afterwards; getContext returns it
     * instead of the raw host context.
     */
    private ContextWrapper contextWrapper;
    /**
     * When set, getContext keeps returning the wrapper even after the fragment's own context
     * becomes null.
     */
    private boolean hasBaseContext;
    /**
     * Guards inject so dependencies are set once, even when both onAttach overloads run for one
     * attach.
     */
    private boolean injected = false;

    JournalBaseFragment() {}

    JournalBaseFragment(boolean option) {
        super(option);
    }

    JournalBaseFragment(int mode) {
        super(mode);
    }

    JournalBaseFragment(int mode, boolean option) {
        super(mode, option);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = contextWrapper;
        // The wrapper is never rebuilt, so a second attach must find the same activity behind it;
        // otherwise the check fails.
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
        if (super.getContext() == null && !hasBaseContext)
            return null;
        initContext();
        return contextWrapper;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        // Views inflated by this fragment get a context wrapper tied to the fragment, not only the
        // plain host context.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    protected void inject() {
        if (!injected) {
            injected = true;
            FragmentInjector injector = (FragmentInjector) ((ComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent();
            // The cast assumes the concrete instance is a JournalFragment.
            injector.injectJournalFragment((JournalFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    private void initContext() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hasBaseContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }
}
