package unnamed;

import android.content.Context;

/**
 * Provides a Context.
 */
public interface ContextProvider {
    /**
     * Returns the provided context.
     */
    Context get();
}
