/*
 * Static provider that returns the Context held inside the given AppModule, through Hilt's
 * application context factory.
 */
package unnamed;

import android.content.Context;

import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;

/**
 * Provides the application context held by the AppModule.
 */
public final class ContextModule {
    private ContextModule() {
    }

    public static Context provideContext(AppModule module) {
        return ApplicationContextModule_ProvideContextFactory.provideContext(module.module);
    }
}
