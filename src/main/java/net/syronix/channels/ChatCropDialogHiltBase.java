/*
 * Makes a fragment its own component holder and injects it once on attach. The first call to
 * getComponentManager builds the FragmentComponentManager under a lock. generatedComponent and
 * injectDependencies both read it through that getter. Either onAttach overload builds the context
 * wrapper, then injects. getContext, onGetLayoutInflater and the default ViewModel factory all
 * route through Hilt's fragment helpers, so contexts, inflated views and view models see the
 * component.
 */
package net.syronix.channels;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import unnamed.ComponentManager;
import unnamed.FragmentInjector;

abstract class ChatCropDialogHiltBase extends Fragment implements ComponentManager {
    /**
     * Created at most once, on the first attach or getContext call that finds it null, and then
     * reused.
     */
    private ContextWrapper contextWrapper;

    /**
     * Read from the base context at the same moment the wrapper is built. getContext checks it
     * when no base context is present.
     */
    private boolean contextInjected;

    /**
     * Volatile, so a thread that sees a non-null reference outside the lock also sees a fully
     * built manager.
     */
    private volatile FragmentComponentManager componentManager;

    /**
     * A private lock object, so outside code that locks on the fragment cannot block creation of
     * the component manager.
     */
    private final Object componentLock = new Object();

    private boolean injected = false;

    ChatCropDialogHiltBase() {
    }

    private void injectComponent() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(
                    super.getContext(), this);
            contextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(
                    super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    /**
     * Overridable factory, called only from getComponentManager inside the lock.
     */
    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    public final FragmentComponentManager getComponentManager() {
        // Double-checked locking: the first null check skips the lock once the manager exists, and
        // the second stops two racing threads from both creating one.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = contextWrapper;
        // A first attach has no wrapper and passes. A later attach fails if the wrapper's activity
        // is not the one being attached.
        Preconditions.checkState(
                wrapper == null || FragmentComponentManager.findActivity(wrapper) ==
                        activity,
                "onAttach called multiple times with different Context! Hilt Fragments should"
                        + " not be retained.");
        injectComponent();
        injectDependencies();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        injectComponent();
        injectDependencies();
    }

    @Override
    public Context getContext() {
        // Without a base context and with the flag false, the wrapper is not created and null is
        // returned.
        if (super.getContext() == null && !contextInjected) {
            return null;
        }
        injectComponent();
        return contextWrapper;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // The cloned inflater carries a component wrapper, so inflated views resolve their context
        // through the component.
        return inflater.cloneInContext(
                FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the superclass factory in Hilt's fragment factory, so view models obtained with
        // the default factory can be injected.
        return DefaultViewModelFactories.getFragmentFactory(
                this, super.getDefaultViewModelProviderFactory());
    }

    protected void injectDependencies() {
        // Guarded so the two attach overloads and any re-attach inject only once per instance.
        if (!injected) {
            injected = true;
            ((FragmentInjector) generatedComponent())
                    .injectChatCropDialog((ChatCropDialog) UnsafeCasts.unsafeCast(this));
        }
    }

    /**
     * Forwards the int argument to the Fragment constructor.
     */
    ChatCropDialogHiltBase(int i) {
        super(i);
    }
}
