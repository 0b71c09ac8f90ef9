package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;

/**
 * The app-wide popup presenter: it is told of each activity as it starts and shows popups in that
 * activity's window. Only one popup is shown at a time; a new one closes the one before.
 */
public class PopupController implements PopupPresenter, LifecycleHook {
    /**
     * Weak so a closed activity can be collected; empty until attach, so show returns false before
     * then.
     */
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private PopupWindow current;

    @Override
    public void attach(Activity activity) {
        // Attaching the same activity again keeps its popup; a new one closes the popup left in
        // the old window.
        if (this.activity.get() != activity) {
            dismissCurrent();
            this.activity = new WeakReference<>(activity);
        }
    }

    @Override
    public boolean show(PopupWindow popup) {
        Activity host = activity.get();
        if (popup == null || host == null || host.isFinishing() || host.getWindow() == null) {
            return false;
        }
        View root = host.getWindow().getDecorView();
        // The decor view has no token until it is attached to a window, and a popup cannot be
        // shown without one.
        if (root.getWindowToken() == null) {
            return false;
        }
        dismissCurrent();
        current = popup;
        popup.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        return true;
    }

    @Override
    public void showAt(PopupWindow popup, View anchor) {
        showPopup(popup, anchor, 0, 0);
    }

    @Override
    public void showPopup(PopupWindow popup, View anchor, int xOffset, int yOffset) {
        // Only the anchor's window is checked, not the attached activity.
        if (popup == null || anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        dismissCurrent();
        current = popup;
        popup.showAsDropDown(anchor, xOffset, yOffset);
    }

    private void dismissCurrent() {
        if (current != null && current.isShowing()) {
            current.dismiss();
        }
        // Forgotten even when it was already dismissed by other means.
        current = null;
    }
}
