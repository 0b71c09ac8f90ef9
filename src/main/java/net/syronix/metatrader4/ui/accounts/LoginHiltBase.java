/*
 * Base for LoginFragment that wraps the fragment's context through FragmentComponentManager and
 * injects its members on attach. Both onAttach overloads call super, build the ContextWrapper a
 * single time, then inject a single time. getContext and onGetLayoutInflater return wrapped
 * contexts for the fragment and its inflated views.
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

abstract class LoginHiltBase extends ToolbarFragment {
    private ContextWrapper contextWrapper;
    /**
     * Makes inject a no-op after the first call, because both onAttach overloads can reach it in
     * one attach.
     */
    private boolean injected22 = false;
    private boolean hasParentContext;

    LoginHiltBase() {}

    @Override
    public Context getContext(){
        // Gives null before attach unless hasParentContext was already set true by initContext.
        if (super.getContext() == null && !hasParentContext){ return null;}
        initContext();
        return contextWrapper;
    }

    private void initContext(){
        if (contextWrapper == null){
            // Built once from super.getContext(), which is only non-null after super.onAttach has
            // run.
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hasParentContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        // If a wrapper exists for another activity, checkState throws with this message.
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
        // The cloned inflater makes every inflated view see the wrapped, component-aware context.
        return it.cloneInContext(FragmentComponentManager.createContextWrapper(it, this));
    }

    @Override
    protected void inject(){
        if(!injected22){
            injected22 = true;
            ((FragmentInjector) ((ComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectLoginFragment((LoginFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    LoginHiltBase(boolean flag) {
        super(flag);
    }

    LoginHiltBase(int layoutId) {
        super(layoutId);
    }

    LoginHiltBase(int layoutId, boolean flag) {
        super(layoutId, flag);
    }
}
