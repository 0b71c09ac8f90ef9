/*
 * Hilt base for the language list fragment, built on MenuFragmentBase. On first attach it wraps
 * the host context for the fragment's component and injects into the concrete
 * LanguageListFragment. getContext and the layout inflater return component-aware contexts. The
 * object must be a ComponentManager and a LanguageListFragment at runtime for the casts to
 * succeed.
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

abstract class LanguageListHiltBase extends MenuFragmentBase {
    private ContextWrapper contextWrapper;
    private boolean hasParentContext;
    private boolean injected = false;

    private void ensureContext() {
        // Built once from the first attached context, together with the flag that lets getContext
        // return it after detach.
        if (this.contextWrapper == null) {
            this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.hasParentContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    protected void injectMembers() {
        // One-shot flag: the two onAttach overloads can both call this during a single attach.
        if (!this.injected) {
            this.injected = true;
            ((FragmentInjector) ((ComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectLanguageListFragment((LanguageListFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper2 = this.contextWrapper;
        // Throws if a wrapper already exists for a different activity than the one now attaching.
        Preconditions.checkState(contextWrapper2 == null || FragmentComponentManager.findActivity(contextWrapper2) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContext();
        injectMembers();
    }

    @Override
    public Context getContext() {
        // Null while detached, unless the flag saved in ensureContext is set.
        if (super.getContext() == null && !this.hasParentContext) {
            return null;
        }
        ensureContext();
        return this.contextWrapper;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        return onGetLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(onGetLayoutInflater, this));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContext();
        injectMembers();
    }
}
