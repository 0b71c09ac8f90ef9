/*
 * Contract for deciding whether an action string applies, given an Android context.
 */
package unnamed;

import android.content.Context;

public interface ActionMatcher {
    boolean matches(Context context, String action);
}
