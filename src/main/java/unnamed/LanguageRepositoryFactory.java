/*
 * Calls the module's provider and passes the result through Dagger's null check, so a null
 * repository fails at provision time.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Preconditions;

/**
 * AppComponent's provider of the LanguageRepository binding of LanguageModule.
 */
public final class LanguageRepositoryFactory {

    private LanguageRepositoryFactory() {
    }

    public static LanguageRepository provide(LanguageModule module, Context context) {
        return Preconditions.checkNotNullFromProvides(module.provideLanguageRepository(context));
    }
}
