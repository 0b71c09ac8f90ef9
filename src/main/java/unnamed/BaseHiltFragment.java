package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

/**
 * Hilt fragment base that wraps the host context and injects itself once.
 */
abstract class BaseHiltFragment extends FragmentBase implements ComponentManager {
    private ContextWrapper contextWrapper;
    private boolean contextInitialized;

    private final Object componentLock = new Object();

    private volatile dagger.hilt.android.internal.managers.a componentManager;

    private boolean injected = false;

    private void ensureContext() {
        if (contextWrapper == null) {
            // Built lazily on first attach or getContext, then reused.
            contextWrapper = dagger.hilt.android.internal.managers.a.b(super.getContext(), this);
            contextInitialized = HiltContextCheck.check(super.getContext());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = contextWrapper;
        // A wrapper kept from an earlier attach must point to the same activity; a retained
        // fragment that moves to a new activity fails here.
        Preconditions2.checkState(
                wrapper == null || dagger.hilt.android.internal.managers.a.d(wrapper) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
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
        // Before attach there is no context to wrap, so null is returned rather than creating a
        // wrapper.
        if (super.getContext() == null && !contextInitialized) {
            return null;
        }
        ensureContext();
        return contextWrapper;
    }

    public final dagger.hilt.android.internal.managers.a getComponentManager() {
        // Double-checked locking: the field is volatile, so only one manager is ever created and
        // every thread sees it.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected dagger.hilt.android.internal.managers.a createComponentManager() {
        return new dagger.hilt.android.internal.managers.a(this);
    }

    protected void inject() {
        // The flag is set before accept runs, so inject called again from the second onAttach
        // overload does nothing.
        if (!injected) {
            injected = true;
            ((WorkSpecConsumer) generatedComponent()).accept((ChatUsersDialogFragment) HiltComponentLocator.locate(this));
        }
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // The clone is bound to the Hilt context, so views inflated here can reach the fragment's
        // component.
        return inflater.cloneInContext(dagger.hilt.android.internal.managers.a.c(inflater, this));
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().g();
    }

    @Override
    public androidx.lifecycle.v.b getDefaultViewModelProviderFactory() {
        return ViewModelFactoryProvider.getFragmentFactory(
                this, super.getDefaultViewModelProviderFactory());
    }
}
