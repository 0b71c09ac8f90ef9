/*
 * Hilt base for ChatFragmentOld, on top of ChatMessageListFragment. Either onAttach overload
 * ensures a context wrapper bound to this fragment, then injects dependencies through the
 * component. A flag keeps injection to the first call. getContext and onGetLayoutInflater hand out
 * wrapped contexts, so later lookups go through the fragment's component. A repeat attach to
 * another activity fails a precondition.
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

abstract class HiltChatFragmentOldBase extends ChatMessageListFragment {

    private ContextWrapper componentContext;
    private boolean contextFixDisabled;
    private boolean injectedFlag = false;

    /**
     * Lazily creates the wrapper once. The fix flag is captured at the same time, from the same
     * base context.
     */
    private void ensureComponentContext() {
        if (this.componentContext == null) {
            this.componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.contextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = this.componentContext;
        // Passes on first attach, when no wrapper exists. Afterwards the new activity must be the
        // one the wrapper was made from.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.ensureComponentContext();
        this.injectDependencies();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.ensureComponentContext();
        this.injectDependencies();
    }

    @Override
    public Context getContext() {
        // Returns null when detached, unless the fix is disabled. Otherwise it yields the wrapper,
        // building it if needed.
        if (super.getContext() == null && !this.contextFixDisabled) {
            return null;
        }
        ensureComponentContext();
        return this.componentContext;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    protected void injectDependencies() {
        // Runs injection at most once per instance, however many times onAttach is called.
        if (!injectedFlag) {
            injectedFlag = true;
            // Requires this object to implement ComponentManager and to be a ChatFragmentOld; a
            // mismatch throws ClassCastException.
            ComponentManager manager = (ComponentManager) UnsafeCasts.unsafeCast(this);
            FragmentInjector listener = (FragmentInjector) manager.generatedComponent();
            ChatFragmentOld fragment = (ChatFragmentOld)UnsafeCasts.unsafeCast(this);
            listener.injectChatFragmentOld(fragment);
        }
    }
}
