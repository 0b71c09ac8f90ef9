package unnamed;

import android.view.Menu;
import android.view.MenuInflater;

/**
 * Callbacks for preference changes and options-menu inflation.
 */
public interface OptionsMenuHandler
{
  void onPreferenceChanged(String key, int flags);
  void onPreferenceRemoved(String key, int flags);
  void inflateMenu(Menu menu, MenuInflater inflater);
}
