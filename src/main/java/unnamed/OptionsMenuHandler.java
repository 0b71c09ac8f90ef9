package unnamed;

import android.view.Menu;
import android.view.MenuInflater;

/**
 * A toolbar host: shows a screen's title and subtitle, each at the given text size in sp, and its
 * options menu.
 */
public interface OptionsMenuHandler
{
  void setTitle(String title, int textSize);
  void setSubtitle(String subtitle, int textSize);
  void inflateMenu(Menu menu, MenuInflater inflater);
}
