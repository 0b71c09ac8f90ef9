/*
 * Lists the toolbar operations a host must provide: menu setup and collapse, overflow-menu
 * queries, icon and logo checks, navigation icon, popup dismissal, window callback and title.
 */
package unnamed;

import android.view.Menu;
import android.view.Window;

public interface ToolbarHost {
    void initMenu(Menu menu, androidx.appcompat.view.menu.j.a callback);

    boolean hasExpandedActionView();

    void collapseMenu();

    boolean isOverflowMenuShowing();

    boolean canShowOverflowMenu();

    boolean hasIcon();

    boolean hasLogo();

    void setNavigationIcon(int iconRes);

    void dismissPopupMenus();

    void setWindowCallback(Window.Callback cb);

    void setWindowTitle(CharSequence title);
}
