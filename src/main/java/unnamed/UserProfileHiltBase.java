/*
 * Hilt base for the user-profile bottom sheet. On attach it wraps the fragment's context in a Hilt
 * context wrapper and injects the fragment once through the generated component, which a lazily
 * built FragmentComponentManager supplies. getContext and onGetLayoutInflater expose the wrapped
 * context, and the default ViewModel factory is routed through Hilt's fragment factory.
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

abstract class UserProfileHiltBase extends BaseBottomSheetFragment implements ComponentManager {

    private ContextWrapper componentContext;
    /**
     * When true, getContext keeps returning the wrapper after super.getContext has become null.
     */
    private boolean contextUsesHilt;
    /**
     * volatile lets getComponentManager check this field without holding the lock.
     */
    private volatile dagger.hilt.android.internal.managers.FragmentComponentManager componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    public final dagger.hilt.android.internal.managers.FragmentComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                // The second check, made under the lock, keeps two racing threads from each
                // creating a manager.
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Creates a new instance of the component manager for this Fragment.
     */
    protected dagger.hilt.android.internal.managers.FragmentComponentManager createComponentManager() {
        return new dagger.hilt.android.internal.managers.FragmentComponentManager(this);
    }

    /**
     * Injects this fragment once; safe to call multiple times.
     */
    protected void injectOnce() {
        if (!injected) {
            // The flag is set before injecting, so if injection throws, it is not retried.
            injected = true;
            FragmentInjector componentManager =
                    (FragmentInjector) generatedComponent();
            // This instance must be a UserProfileFragment, or the cast throws ClassCastException.
            componentManager
                    .injectUserProfileFragment((UserProfileFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    private void initComponentContext() {
        // Only the first call builds the wrapper; later attaches reuse it.
        if (componentContext == null) {
            componentContext =
                    dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextUsesHilt = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrappedContext = componentContext;
        // Throws IllegalStateException when the fragment is reattached to a different activity.
        // The first attach passes because no wrapper exists yet.
        Preconditions.checkState(
                wrappedContext == null
                        || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(wrappedContext) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
        // If both onAttach overloads run for one attach, the null check in initComponentContext
        // and the injected flag make the second pass do nothing.
        initComponentContext();
        injectOnce();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initComponentContext();
        injectOnce();
    }

    @Override
    public Context getContext() {
        // Before attach or after detach, this returns null unless contextUsesHilt is set.
        if (super.getContext() == null && !contextUsesHilt) {
            return null;
        }
        initComponentContext();
        return componentContext;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Cloning the inflater with a Hilt wrapper gives inflated views the fragment's component
        // context.
        return inflater.cloneInContext(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public androidx.lifecycle.ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(
                this, super.getDefaultViewModelProviderFactory());
    }
}
