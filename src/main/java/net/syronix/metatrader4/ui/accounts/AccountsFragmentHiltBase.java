/*
 * Base for AccountsFragment that wraps the fragment's context through FragmentComponentManager and
 * injects the fragment's members when it attaches. Each onAttach overload calls the superclass
 * first, then builds the ContextWrapper once, then injects once. getContext and
 * onGetLayoutInflater hand out wrapped contexts, so the fragment and the views it inflates both
 * see the component-aware context.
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

abstract class AccountsFragmentHiltBase extends ToolbarFragment {
    private ContextWrapper contextWrapper;
    /**
     * Guards inject so injectAccountsFragment runs only once, even when both onAttach overloads
     * run for a single attach.
     */
    private boolean injected18 = false;
    private boolean hasParentContext;

    AccountsFragmentHiltBase() {}

    @Override
    public Context getContext(){
        // Before the fragment is attached the superclass context is null, so this returns null
        // unless an earlier initContext set hasParentContext to true.
        if (super.getContext() == null && !hasParentContext){ return null;}
        initContext();
        return contextWrapper;
    }

    private void initContext(){
        if (contextWrapper == null){
            // The wrapper is built only the first time; super.getContext() must already be set,
            // which is why each onAttach calls super before initContext.
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hasParentContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        // A wrapper already built around one activity must not be reused under another; in that
        // case checkState throws with this message.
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
        // Cloning in a wrapper around the inflater makes every view inflated by this fragment see
        // the fragment-scoped context.
        return it.cloneInContext(FragmentComponentManager.createContextWrapper(it, this));
    }

    @Override
    protected void inject(){
        if(!injected18){
            injected18 = true;
            ((FragmentInjector) ((ComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectAccountsFragment((AccountsFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    AccountsFragmentHiltBase(boolean flag) {
        super(flag);
    }

    AccountsFragmentHiltBase(int layoutId) {
        super(layoutId);
    }

    AccountsFragmentHiltBase(int layoutId, boolean flag) {
        super(layoutId, flag);
    }
}
