/*
 * Hooks the fragment into Hilt dependency injection. On attach, initContext builds a
 * component-aware context wrapper once, and inject then asks the generated component to inject the
 * fragment. Later calls to getContext return that wrapper, and onGetLayoutInflater uses one, so
 * lookups made through the fragment's context or its inflated views can reach the component. Both
 * onAttach overloads run the same steps.
 */
package net.syronix.metatrader4.ui.about;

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

abstract class HiltBaseFragment extends ToolbarFragment {

    /**
     * Built on the first attach and reused after that, so every caller of getContext receives the
     * same wrapper.
     */
    private ContextWrapper componentContext;
    /**
     * Read from FragmentGetContextFix when the wrapper is built. When true, getContext keeps
     * returning the wrapper after the host context is gone.
     */
    private boolean disableGetContext2;
    private boolean injected15 = false;

    HiltBaseFragment() {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The wrapper is built only once, so attaching again to a different activity throws
        // IllegalStateException instead of keeping a wrapper bound to the old activity.
        Preconditions.checkState(
                componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        initContext();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initContext();
        inject();
    }

    // Returns the component context wrapper, or null while detached unless the context check disables that.
    @Override
    public Context getContext() {
        if (super.getContext() == null && !disableGetContext2) {
            return null;
        }
        initContext();
        return componentContext;
    }

    private void initContext() {
        // The null check lets a repeated attach reuse the first wrapper and flag.
        if (componentContext == null) {
            componentContext =
                    FragmentComponentManager.createContextWrapper(super.getContext(), this);
            disableGetContext2 = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Cloning the inflater with a wrapped context lets views inflated here resolve the
        // fragment component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    protected void inject() {
        // Both onAttach overloads call inject, so this flag limits injection to one run per
        // instance.
        if (!injected15) {
            injected15 = true;
            ((FragmentInjector) ((ComponentManager) UnsafeCasts.unsafeCast(this))
                    .generatedComponent()).injectContactDevFragment((ContactDevFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    HiltBaseFragment(boolean z) {
        super(z);
    }

    HiltBaseFragment(int i) {
        super(i);
    }

    HiltBaseFragment(int i, boolean z) {
        super(i, z);
    }
}
