package unnamed;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Shows the app's popups (menus, pickers) in the window of the activity on screen.
 */
public interface PopupPresenter {
    /**
     * Shows the popup along the bottom of the current activity's window; false when no activity
     * can show it, so the caller can fall back to its own menu.
     */
    boolean show(PopupWindow popup);

    /** Shows the popup below the anchor view. */
    void showAt(PopupWindow popup, View anchor);

    /** Shows the popup below the anchor view, moved by the given offsets. */
    void showPopup(PopupWindow popup, View anchor, int xOffset, int yOffset);
}
