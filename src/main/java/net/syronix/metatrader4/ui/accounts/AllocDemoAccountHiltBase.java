/*
 * Base for AllocDemoAccountFragment on top of ActionBarFragment that wraps the fragment's context
 * through FragmentComponentManager and injects its members once it attaches. Each onAttach
 * overload calls super, builds the ContextWrapper a single time, then calls injectOnce. getContext
 * and onGetLayoutInflater return wrapped contexts for the fragment and its views.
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

import net.syronix.metatrader4.ui.common.ActionBarFragment;

import unnamed.ComponentManager;
import unnamed.FragmentInjector;

abstract class AllocDemoAccountHiltBase extends ActionBarFragment {
    private ContextWrapper contextWrapper;
    /**
     * Set on the first injectOnce so injectAllocDemoAccountFragment is never called twice for this
     * instance.
     */
    private boolean injected19 = false;
    private boolean hasParentContext;


    @Override
    public Context getContext(){
        // Returns null while unattached, unless ensureContextWrapper has already set
        // hasParentContext to true.
        if (super.getContext() == null && !hasParentContext){ return null;}
        ensureContextWrapper();
        return contextWrapper;
    }

    private void ensureContextWrapper(){
        if (contextWrapper == null){
            // Reads super.getContext(), so it only gives a usable wrapper after super.onAttach has
            // run.
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hasParentContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        // Fails if the existing wrapper belongs to a different activity than the one now
        // attaching.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! " + "Hilt Fragments should not be retained.");
        ensureContextWrapper();
        injectOnce();
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        ensureContextWrapper();
        injectOnce();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState){
        LayoutInflater it = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated through this inflater get the wrapped, component-aware context.
        return it.cloneInContext(FragmentComponentManager.createContextWrapper(it, this));
    }

    @Override
    protected void injectOnce(){
        if(!injected19){
            injected19 = true;
            ((FragmentInjector) ((ComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectAllocDemoAccountFragment((AllocDemoAccountFragment) UnsafeCasts.unsafeCast(this));
        }
    }
}
