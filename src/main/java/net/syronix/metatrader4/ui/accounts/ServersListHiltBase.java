/*
 * Base for ServersListFragment that wraps the fragment's context through FragmentComponentManager
 * and injects its members on attach. Each onAttach overload runs super first, then builds the
 * ContextWrapper once, then injects once. getContext and onGetLayoutInflater hand the wrapped
 * context to the fragment and to the views it inflates.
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

abstract class ServersListHiltBase extends ToolbarFragment {
    private ContextWrapper contextWrapper;
    /**
     * Ensures injectServersListFragment is called only once, even when both onAttach overloads
     * run.
     */
    private boolean injected23 = false;
    private boolean hasParentContext;

    ServersListHiltBase() {}

    @Override
    public Context getContext(){
        // Before attach this returns null unless an earlier initContext set hasParentContext to
        // true.
        if (super.getContext() == null && !hasParentContext){ return null;}
        initContext();
        return contextWrapper;
    }

    private void initContext(){
        if (contextWrapper == null){
            // Created only while unset; it needs super.getContext(), so super.onAttach has to run
            // before this.
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hasParentContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        // checkState throws if the cached wrapper was built around a different activity.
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
        // Every view inflated by this fragment gets the fragment-scoped, wrapped context.
        return it.cloneInContext(FragmentComponentManager.createContextWrapper(it, this));
    }

    @Override
    protected void inject(){
        if(!injected23){
            injected23 = true;
            ((FragmentInjector) ((ComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectServersListFragment((ServersListFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    /**
     * The constructors only pass layoutId and flag on to ToolbarFragment.
     */
    ServersListHiltBase(boolean flag) {
        super(flag);
    }

    ServersListHiltBase(int layoutId) {
        super(layoutId);
    }

    ServersListHiltBase(int layoutId, boolean flag) {
        super(layoutId, flag);
    }
}
