package unnamed;

import android.view.Menu;
import android.view.MenuInflater;

/**
 * The toolbar host that ChatTitleBarClient screens receive and use for their title, tint and menu.
 */
public interface ChatTitleBar {
    void tintTitle(int colorRes);
    /**
     * Shows the title at the given text size in sp.
     */
    void showTitle(String title, int textSize);

    void showSubtitle(String subtitle, int textSize);

    void inflateMenu(Menu menu, MenuInflater menuInflater);
}
