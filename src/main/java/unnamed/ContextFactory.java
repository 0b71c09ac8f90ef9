package unnamed;

import android.content.Context;

public class ContextFactory {
    /**
     * Each call returns a new resolver over the given context.
     */
    public StringResolver2 createDelegate(Context context) {
        return new ContextStringResolver(context);
    }
}
