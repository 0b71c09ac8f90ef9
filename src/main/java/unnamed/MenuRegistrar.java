package unnamed;

import android.app.Activity;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

/**
 * Has a started fragment build its options menu again, so that its menu helper shows the current
 * items in the toolbar.
 */
public class MenuRegistrar {

    public boolean register(Activity activity, Fragment fragment) {
        if (activity != null && fragment.isAdded()) {
            // The menu of a throwaway PopupMenu serves only to make the fragment run its menu
            // setup.
            fragment.onCreateOptionsMenu(new PopupMenu(activity, null).getMenu(), activity.getMenuInflater());
        }
        // True whenever an activity was given, even when the fragment was not added.
        return activity != null;
    }
}
