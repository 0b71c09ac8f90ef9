package unnamed;

import android.content.Context;

/**
 * The app's texts, in the language its resources resolve to.
 */
public class LanguageRepository implements StringIdResolver {
    private final Context context;

    public LanguageRepository(Context context) {
        this.context = context;
    }

    @Override
    public String getString(int stringResId) {
        // Looked up through the stored context on every call, with no caching.
        return context.getString(stringResId);
    }
}
