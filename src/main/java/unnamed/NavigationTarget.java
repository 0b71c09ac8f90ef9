package unnamed;

import android.content.Intent;

/**
 * Starts an intent from the activity the navigation is attached to.
 */
public interface NavigationTarget {

    /**
     * The intent is started from the attached activity as it is given.
     */
    void startIntent(Intent intent);
}
