/*
 * Lazily builds the app's dependency component from an app module wrapping this application, and
 * injects the concrete application subclass into it once, in onCreate, before Application.onCreate
 * runs.
 */
package net.syronix.metatrader4;

import android.app.Application;

import dagger.hilt.internal.UnsafeCasts;

import unnamed.AppInjector;
import unnamed.SynchronizedLazy;
import unnamed.AppModule;
import unnamed.ComponentSupplier;
import unnamed.ComponentManager;

abstract class BaseApplication extends Application implements ComponentManager {
    private final SynchronizedLazy component = new SynchronizedLazy(new ComponentSupplier() {
        @Override
        public Object get() {
            return AppComponent.builder()
                .appModule(new AppModule(BaseApplication.this))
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

    protected void inject() {
        // The flag turns later calls into no-ops, so injection happens at most once even if a
        // subclass also calls inject.
        if (!this.injected) {
            this.injected = true;
            ((AppInjector) generatedComponent()).injectMT4Application((MT4Application) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onCreate() {
        inject();
        super.onCreate();
    }
}
