package unnamed;

import android.content.Context;

import dagger.hilt.android.internal.modules.ApplicationContextModule;

/**
 * The application context module given to the component's builder.
 */
public final class AppModule {
    final ApplicationContextModule module;

    public AppModule(Context applicationContext) {
        // Wrapped in Hilt's ApplicationContextModule, which supplies the application context
        // binding.
        module = new ApplicationContextModule(applicationContext);
    }
}
