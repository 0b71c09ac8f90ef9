package unnamed;

import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import net.syronix.common.ui.Toolbar;
import net.syronix.metatrader4.tools.Settings;

/**
 * The tablet's splitter: dragging the bottom panel's header moves the guideline between the main
 * content and the bottom panel. The position is a fraction of the root's height, kept between
 * 0.1 and 0.98 and stored as "BOTTOM_GUIDE_PERCENT" (0.5 when none or out of range is stored).
 */
public class HeaderTouchListener implements View.OnTouchListener {
    private static final String KEY = "BOTTOM_GUIDE_PERCENT";
    private static final float MIN = 0.1f;
    private static final float MAX = 0.98f;

    private final Guideline guideline;
    private final View root;
    private float grabOffset;

    /**
     * The header is the view this listens on and the toolbar the caller's; the splitter works
     * within the root alone.
     */
    public HeaderTouchListener(Guideline guideline, View root, Toolbar toolbar, View header) {
        this.guideline = guideline;
        this.root = root;
    }

    /** Puts the guideline at the stored position. */
    public void attach() {
        float percent = Settings.getFloat(KEY, 0.5f);
        // These bounds are exclusive, so a stored 0.1 or 0.98 resets to 0.5, even though a drag
        // can end exactly on either.
        if (percent <= MIN || percent >= MAX) {
            percent = 0.5f;
        }
        setPercent(percent);
    }

    /** Stores the current position. */
    public void detach() {
        Settings.putFloat(KEY, getPercent());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The height is 0 before layout; returning here keeps the division below from dividing by
        // it.
        if (guideline == null || root == null || root.getHeight() == 0) {
            return false;
        }
        int[] rootLocation = new int[2];
        root.getLocationOnScreen(rootLocation);
        // Screen Y minus the root's top gives Y within the root, which stays correct if the root
        // moves on screen.
        float y = event.getRawY() - rootLocation[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The header keeps the spot where it was grabbed under the finger.
                grabOffset = y - getPercent() * root.getHeight();
                return true;
            case MotionEvent.ACTION_MOVE:
                // With a height of 1000, grabbing at 520 over a guide at 0.5 gives an offset of
                // 20. A finger at 720 then sets 0.7.
                setPercent(Math.max(MIN, Math.min(MAX, (y - grabOffset) / root.getHeight())));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Saved on release and on cancel, so the last position survives a cancelled drag.
                detach();
                return true;
            default:
                return false;
        }
    }

    private float getPercent() {
        if (guideline == null) {
            return 0.5f;
        }
        // The guideline must sit in a ConstraintLayout; other layout params throw
        // ClassCastException.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
        return lp.guidePercent;
    }

    private void setPercent(float percent) {
        if (guideline == null) {
            return;
        }
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
        lp.guidePercent = percent;
        guideline.setLayoutParams(lp);
    }
}
