package unnamed;

import android.content.Context;

/**
 * The language bindings of AppComponent's retained scope: the texts the language list shows.
 */
public class LanguageModule {

    public LanguageRepository provideLanguageRepository(Context context) {
        // Returns a new repository on every call.
        return new LanguageRepository(context);
    }
}
