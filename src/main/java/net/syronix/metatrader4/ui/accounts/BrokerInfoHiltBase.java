/*
 * Base for BrokerInfoFragment that wraps the fragment's context through FragmentComponentManager
 * and injects its members on attach. Both onAttach overloads follow the same order: superclass
 * attach, a one-time ContextWrapper build, then one-time injection. getContext and
 * onGetLayoutInflater expose the wrapped context to the fragment and to its inflated views.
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

abstract class BrokerInfoHiltBase extends ToolbarFragment {
    private ContextWrapper contextWrapper;
    /**
     * Keeps inject idempotent, since both onAttach overloads can run during one attach.
     */
    private boolean injected20 = false;
    private boolean hasParentContext;

    BrokerInfoHiltBase() {}

    @Override
    public Context getContext(){
        // Returns null before attach unless hasParentContext was already set true by initContext.
        if (super.getContext() == null && !hasParentContext){ return null;}
        initContext();
        return contextWrapper;
    }

    private void initContext(){
        if (contextWrapper == null){
            // Built once; super.onAttach must have run first so super.getContext() is the host
            // context.
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hasParentContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        // Throws through checkState if the cached wrapper's activity differs from the activity now
        // attaching.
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
        // Cloning the inflater in the wrapper gives every view this fragment inflates the
        // fragment-scoped context.
        return it.cloneInContext(FragmentComponentManager.createContextWrapper(it, this));
    }

    @Override
    protected void inject(){
        if(!injected20){
            injected20 = true;
            ((FragmentInjector) ((ComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectBrokerInfoFragment((BrokerInfoFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    /**
     * The constructors only forward layoutId and flag to ToolbarFragment.
     */
    BrokerInfoHiltBase(boolean flag) {
        super(flag);
    }

    BrokerInfoHiltBase(int layoutId) {
        super(layoutId);
    }

    BrokerInfoHiltBase(int layoutId, boolean flag) {
        super(layoutId, flag);
    }
}
