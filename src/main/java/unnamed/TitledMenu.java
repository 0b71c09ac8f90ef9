package unnamed;

import android.view.Menu;
import android.view.View;

/**
 * A menu that carries a title and, optionally, a custom header view for the popup that shows it.
 */
public interface TitledMenu extends Menu {
    CharSequence getTitle();

    View getHeaderView();
}
