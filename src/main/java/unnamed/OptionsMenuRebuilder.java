package unnamed;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

/**
 * Runs a fragment's onCreateOptionsMenu outside the activity's own menu handling.
 */
public class OptionsMenuRebuilder {
    /*
       Lets the fragment fill a throwaway popup menu with the activity's inflater.
       Returns whether an activity was given.
     */
    public boolean prepareMenu(Activity activity, Fragment fragment) {
        // The popup is never shown; it only supplies a Menu for the fragment to fill.
        if (activity != null && fragment.isAdded()) {
            // When activity is null the fragment is never touched, so it may be null then.
            Menu menu = new PopupMenu(activity, null).getMenu();
            MenuInflater inflater = activity.getMenuInflater();
            // The menu is discarded afterwards. Only the fragment's side effects remain.
            fragment.onCreateOptionsMenu(menu, inflater);
        }

        // True whenever an activity exists, even if the fragment call was skipped.
        return activity != null;
    }
}
