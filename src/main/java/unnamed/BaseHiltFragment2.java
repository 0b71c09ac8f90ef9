package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

/**
 * Fragment2 implementations should extend this class to inherit injection.
 */
abstract class BaseHiltFragment2 extends androidx.fragment.app.c implements ComponentManager {

    private ContextWrapper contextWrapper;
    private boolean hasBaseContext;
    /**
     * Volatile so the double-checked creation in getComponentManager publishes a fully built
     * manager to other threads.
     */
    private volatile dagger.hilt.android.internal.managers.a componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    /**
     * Wraps the base context once; later calls keep the first wrapper even if the base context
     * changes.
     */
    private void ensureContext() {
        if (contextWrapper == null) {
            contextWrapper = dagger.hilt.android.internal.managers.a.b(super.Q(), this);
            hasBaseContext = HiltContextCheck.isHiltContext(super.Q());
        }
    }

    /**
     * Returns the component manager for this fragment, creating it on first use.
     */
    public final dagger.hilt.android.internal.managers.a getComponentManager() {
        // Double-checked locking: the unlocked read skips the lock once the manager exists, and
        // the locked read stops two threads from both creating one.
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
    protected dagger.hilt.android.internal.managers.a createComponentManager() {
        return new dagger.hilt.android.internal.managers.a(this);
    }

    /**
     * Returns the generated component of this fragment's component manager.
     */
    @Override
    public final Object generatedComponent() {
        return getComponentManager().g();
    }

    /**
     * Inject this fragment, if it has not already been injected.
     */
    protected void inject() {
        // The flag is set before injecting, so both attach callbacks together inject only once.
        if (!injected) {
            injected = true;
            FragmentComponent component = (FragmentComponent) this.generatedComponent();
            EulaDialog fragment = (EulaDialog) HiltComponentLocator.locate(this);
            component.inject(fragment);
        }
    }

    @Override
    public void N0(Activity activity) {
        super.N0(activity);
        // A retained fragment reattached to a new activity would keep a wrapper for the old one,
        // so a different activity fails this check.
        Preconditions2.checkState(
                contextWrapper == null ||
                        dagger.hilt.android.internal.managers.a.d(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        );
        ensureContext();
        inject();
    }

    @Override
    public void O0(Context context) {
        super.O0(context);
        ensureContext();
        inject();
    }

    @Override
    public Context Q() {
        // Before attach there is no base context to wrap, so null is returned instead of building
        // a wrapper around null.
        if (super.Q() == null && !hasBaseContext) {
            return null;
        }
        ensureContext();
        return contextWrapper;
    }

    @Override
    public LayoutInflater a1(Bundle savedInstanceState) {
        LayoutInflater inflater = super.a1(savedInstanceState);
        // The inflater is cloned over the Hilt context so views inflated by this fragment can be
        // injected too.
        return inflater.cloneInContext(dagger.hilt.android.internal.managers.a.c(inflater, this));
    }
    @Override
    public androidx.lifecycle.v.b l() {
        return ViewModelFactories.withHilt (this, super.l());
    }
}
