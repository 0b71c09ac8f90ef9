package net.syronix.metatrader4.ui.common;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import net.syronix.common.ui.BaseActivity;

import unnamed.ActivityInjector;
import unnamed.ComponentManager;

/**
 * This manually installs Hilt components into the activity.
 */
abstract class InjectableActivity extends BaseActivity implements ComponentManager {
    private boolean injected = false;

    InjectableActivity() {
        // Registered in the constructor so injection runs when the context becomes available,
        // before subclasses use injected fields.
        registerInjector();
    }

    // Lazily created in getComponentManager().
    private volatile ActivityComponentManager componentManager;

    // Guards the lazy creation of the component manager.
    private final Object componentManagerLock = new Object();

    /**
     * Registers a listener that injects the activity once a context is available.
     */
    private void registerInjector() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    /**
     * Lazy initializes activity manager and returns it
     */
    public final ActivityComponentManager getComponentManager() {
        // Double-checked locking on a volatile field; creation happens at most once.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Creates the activity component manager.
     */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    /**
     * Injects the activity, only once.
     */
    protected void inject() {
        if (!injected) {
            // Flag set first so repeated initializer callbacks skip injection.
            injected = true;

            ActivityInjector activityComponent = (ActivityInjector) generatedComponent();
            // Every subclass must be a MetaTraderBaseActivity or this cast fails.
            MetaTraderBaseActivity activity = (MetaTraderBaseActivity) UnsafeCasts.unsafeCast(this);

            activityComponent.injectMetaTraderBaseActivity(activity);
        }
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
