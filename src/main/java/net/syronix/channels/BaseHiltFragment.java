package net.syronix.channels;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import unnamed.Assertions;
import unnamed.ChatDialogsBaseFragmentInjector;
import unnamed.ComponentManager;
import unnamed.EventRegistry;
import unnamed.HiltComponentLocator;

/**
 * Base fragment that wraps its context in a Hilt component context and injects dependencies once
 * on attach.
 */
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
            // Created once; later calls reuse the same wrapper.
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hiltContextReady = EventRegistry.isContextFixDisabled(super.getContext());
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Context wrapperContext = contextWrapper;
        // The wrapper is tied to the first activity; attaching to a different one fails the check.
        Assertions.checkState(
                wrapperContext == null || FragmentComponentManager.findActivity(wrapperContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        ensureComponentContext();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureComponentContext();
        inject();
    }

    @Override
    public Context getContext() {
        // Before attach super.getContext is null, so null is returned unless the fix flag was set.
        if (super.getContext() == null && !hiltContextReady) {
            return null;
        }
        ensureComponentContext();
        return contextWrapper;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater baseLayoutInflater = super.onGetLayoutInflater(savedInstanceState);
        // Inflated views see the component context, so they can be injected too.
        return baseLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(baseLayoutInflater, this));
    }

    /**
     * Injects the fragment's dependencies once.
     */
    @Override
    protected void inject() {
        // The flag stops both onAttach overloads from injecting twice.
        if (!injected5) {
            injected5 = true;
            ((ChatDialogsBaseFragmentInjector) ((ComponentManager) HiltComponentLocator.cast(this)).generatedComponent())
                    .inject((ChatDialogsBaseFragment) HiltComponentLocator.cast(this));
        }
    }

    private boolean injected5 = false;

}
