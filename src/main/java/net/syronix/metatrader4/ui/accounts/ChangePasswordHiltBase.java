/*
 * Base for ChangePasswordFragment that wraps the fragment's context through
 * FragmentComponentManager and injects its members when it attaches. Each onAttach overload calls
 * super, creates the ContextWrapper once, then injects once. getContext and onGetLayoutInflater
 * return wrapped contexts, so the fragment and its inflated views share the component-aware
 * context.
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

abstract class ChangePasswordHiltBase extends ToolbarFragment {
    private ContextWrapper contextWrapper;
    /**
     * Guards inject so injectChangePasswordFragment runs at most once per instance, even if both
     * onAttach overloads fire.
     */
    private boolean injected21 = false;
    private boolean hasParentContext;

    ChangePasswordHiltBase() {}

    @Override
    public Context getContext(){
        // While unattached the superclass context is null, and this returns null unless
        // initContext already set hasParentContext to true.
        if (super.getContext() == null && !hasParentContext){ return null;}
        initContext();
        return contextWrapper;
    }

    private void initContext(){
        if (contextWrapper == null){
            // Runs only while the wrapper is unset; it depends on super.getContext() being set,
            // hence super.onAttach comes first.
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hasParentContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        // Reattaching to a different activity with the old wrapper still cached makes checkState
        // throw.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! " + "Hilt Fragments should not be retained.");
        initContext();
        inject();
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        initContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState){
        LayoutInflater it = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated here receive the wrapped context instead of the raw one.
        return it.cloneInContext(FragmentComponentManager.createContextWrapper(it, this));
    }

    @Override
    protected void inject(){
        if(!injected21){
            injected21 = true;
            ((FragmentInjector) ((ComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectChangePasswordFragment((ChangePasswordFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    ChangePasswordHiltBase(boolean flag) {
        super(flag);
    }

    ChangePasswordHiltBase(int layoutId) {
        super(layoutId);
    }

    ChangePasswordHiltBase(int layoutId, boolean flag) {
        super(layoutId, flag);
    }
}
