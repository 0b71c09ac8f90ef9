/*
 * Gives a fragment a lazily built component context and injects its members once. Either onAttach
 * overload builds the context wrapper, then calls injectDependencies. The Activity overload first
 * checks that a fragment attached before is not re-attached to a different activity. getContext
 * and onGetLayoutInflater both return component-aware contexts, so anything resolved from the
 * fragment's context or inflated views goes through the component manager. The injected flag makes
 * the two attach paths and repeated attaches inject only once per instance.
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

abstract class ChatCreateHiltFragmentBase extends BaseMenuFragment {
    /**
     * Created on first use from the base context and then kept, so later calls return the same
     * wrapper.
     */
    private ContextWrapper contextWrapper;
    /**
     * Holds the flag read from the base context when the wrapper is created; getContext uses it to
     * decide whether a detached fragment still hands out the wrapper.
     */
    private boolean contextInjected;
    private boolean injected = false;

    ChatCreateHiltFragmentBase() {
    }

    private void ensureComponentContext() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // The flag is read only together with the wrapper's creation, so it keeps the value
            // seen at that first call.
            contextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = contextWrapper;
        // Only an existing wrapper is checked, so a first attach always passes, and a repeat
        // attach to the same activity passes too.
        Preconditions.checkState(
                wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not"
                        + " be retained.");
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
        // With no base context and the flag false, null is returned before any wrapper is built.
        if (super.getContext() == null && !contextInjected) {
            return null;
        }
        ensureComponentContext();
        return contextWrapper;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Cloning the inflater with a component wrapper makes views inflated through it see the
        // component context, not the raw activity.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    protected void injectDependencies() {
        // Set before injecting, so a second attach or a call from the superclass never injects
        // twice.
        if (!injected) {
            injected = true;
            ((FragmentInjector) ((ComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent())
                    .injectChatCreateFragmentNew((ChatCreateFragmentNew) UnsafeCasts.unsafeCast(this));
        }
    }

    /**
     * Each extra constructor only forwards its arguments to BaseMenuFragment.
     */
    ChatCreateHiltFragmentBase(boolean z) {
        super(z);
    }

    ChatCreateHiltFragmentBase(int i) {
        super(i);
    }

    ChatCreateHiltFragmentBase(int i, boolean z) {
        super(i, z);
    }
}
