package net.syronix.channels;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import unnamed.ChatFragmentListener;
import unnamed.ComponentManager;
import unnamed.HiltComponentLocator;
import unnamed.HiltContextCheck;
import unnamed.Preconditions2;

abstract class HiltChatFragmentOldBase extends ChatMessageListFragment {

    private ContextWrapper componentContext;
    private boolean contextFixDisabled;
    private boolean injectedFlag = false;

    private void ensureComponentContext() {
        if (this.componentContext == null) {
            this.componentContext = FragmentComponentManager.createContextWrapper(super.Q(), this);
            this.contextFixDisabled = HiltContextCheck.isContextFixDisabled(super.Q());
        }
    }

    @Override
    public void N0(Activity activity) {
        super.N0(activity);
        ContextWrapper wrapper = this.componentContext;
        Preconditions2.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.ensureComponentContext();
        this.injectDependencies();
    }

    @Override
    public void O0(Context context) {
        super.O0(context);
        this.ensureComponentContext();
        this.injectDependencies();
    }

    @Override
    public Context Q() {
        if (super.Q() == null && !this.contextFixDisabled) {
            return null;
        }
        ensureComponentContext();
        return this.componentContext;
    }

    @Override
    public LayoutInflater a1(Bundle savedInstanceState) {
        LayoutInflater inflater = super.a1(savedInstanceState);
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    protected void injectDependencies() {
        if (!injectedFlag) {
            injectedFlag = true;
            ComponentManager manager = (ComponentManager) HiltComponentLocator.cast(this);
            ChatFragmentListener listener = (ChatFragmentListener) manager.generatedComponent();
            ChatFragmentOld fragment = (ChatFragmentOld)HiltComponentLocator.cast(this);
            listener.onChatFragmentReady(fragment);
        }
    }
}
