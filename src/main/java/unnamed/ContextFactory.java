/*
 * Wraps an Android Context in a ContextStringResolver and returns it as a StringIdResolver.
 */
package unnamed;

import android.content.Context;

public class ContextFactory {
    public StringIdResolver createDelegate(Context context) {
        return new ContextStringResolver(context);
    }
}
