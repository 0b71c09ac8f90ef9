/*
 * Hilt injection base for EulaDialog. Attaching the fragment wraps its context, lazily builds a
 * FragmentComponentManager and injects the fragment once through FragmentInjector. getContext, the
 * layout inflater and the default ViewModel factory all go through Hilt wrappers, so what the
 * dialog creates can reach the component.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of EulaDialog: EulaDialog extends this class to inherit injection.
 */
abstract class EulaDialogHiltBase extends androidx.fragment.app.DialogFragment implements ComponentManager {

    private ContextWrapper contextWrapper;
    /**
     * Set from FragmentGetContextFix. When it is true, getContext still returns the wrapper after
     * the base context is gone.
     */
    private boolean hasBaseContext;
    /**
     * The field is volatile so that the double-checked creation in getComponentManager publishes a
     * fully built manager to other threads.
     */
    private volatile FragmentComponentManager componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    /**
     * The wrapper is built only once. Later calls keep it even if the base context changes, which
     * is why onAttach(Activity) checks the activity.
     */
    private void ensureContext() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hasBaseContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * Returns the component manager for this fragment, creating it on first use.
     */
    public final FragmentComponentManager getComponentManager() {
        // The outer check skips the lock once the manager exists; the inner check stops two
        // threads from each creating one.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Creates the component manager. This method can be overridden to create a custom component
     * manager.
     */
    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    /**
     * Returns the generated component of this fragment's component manager.
     */
    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    /**
     * Inject this fragment, if it has not already been injected.
     */
    protected void inject() {
        // Repeated onAttach calls inject only once, because the flag is set on the first pass.
        if (!injected) {
            injected = true;
            FragmentInjector component = (FragmentInjector) this.generatedComponent();
            EulaDialog fragment = (EulaDialog) UnsafeCasts.unsafeCast(this);
            component.injectEulaDialog(fragment);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast when a second attach brings a different activity than the one the existing
        // wrapper belongs to.
        Preconditions.checkState(
                contextWrapper == null ||
                        FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        );
        ensureContext();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContext();
        inject();
    }

    @Override
    public Context getContext() {
        // Before attachment this returns null unless the compat flag is set; otherwise the wrapper
        // is built on demand.
        if (super.getContext() == null && !hasBaseContext) {
            return null;
        }
        ensureContext();
        return contextWrapper;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // The inflater is cloned with a Hilt context wrapper so inflated views see the fragment's
        // component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }
    @Override
    public androidx.lifecycle.ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt ViewModels are built through Hilt; others fall back to the parent factory.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
