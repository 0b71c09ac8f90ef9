package net.syronix.metatrader4;

import android.app.Application;

import unnamed.ComponentInterface;
import unnamed.HiltComponentLocator;
import unnamed.SynchronizedLazy;
import unnamed.AppContextModule;
import unnamed.ComponentSupplier;
import unnamed.ComponentManager;

/**
 * Builds the dependency component lazily and injects into the application once, before the
 * platform onCreate runs.
 */
abstract class BaseApplication extends Application implements ComponentManager {
    private final SynchronizedLazy component = new SynchronizedLazy(new ComponentSupplier() {
        @Override
        public Object get() {
            return AppComponent.builder()
                .contextModule(new AppContextModule(BaseApplication.this))
                .build();
        }
    });
    private boolean injected = false;

    public final SynchronizedLazy getComponent() {
        return this.component;
    }

    @Override
    public final Object generatedComponent() {
        return getComponent().generatedComponent();
    }

    /**
     * The flag makes repeated calls a no-op; the cast assumes every concrete subclass is
     * MT4Application.
     */
    protected void inject() {
        if (!this.injected) {
            this.injected = true;
            ((ComponentInterface) generatedComponent()).inject((MT4Application) HiltComponentLocator.cast(this));
        }
    }

    @Override
    public void onCreate() {
        inject();
        super.onCreate();
    }
}
