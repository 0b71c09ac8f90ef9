/*
 * Holds the split as a fraction of the root's width. It starts from the guideline's own
 * guidePercent when it has one, else 0.3. Touches on the handle turn the finger's screen x into
 * that fraction; setPercent clamps it, and refresh writes it into the guideline's layout params
 * and lays the root out again.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

/**
 * The guideline that splits a tablet page into its left list and the rest; dragging the handle
 * moves it, within maxPercent of the width.
 */
public class LeftGuideHelper implements View.OnTouchListener {
    public final Guideline guideline;
    private final View root;
    public float maxPercent = 0.9f;
    private float percent = 0.3f;

    public LeftGuideHelper(Guideline guideline, View root) {
        this.guideline = guideline;
        this.root = root;
        final ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
        // A negative guidePercent means the guideline is not placed by percent, so the 0.3 default
        // stays.
        if (lp != null && lp.guidePercent >= 0) {
            percent = lp.guidePercent;
        }
    }

    public void setPercent(float percent) {
        // Clamps to the range from 0 to maxPercent: 1.2 becomes 0.9 and -0.1 becomes 0. Changing
        // maxPercent later does not clamp the current value again.
        this.percent = Math.max(0f, Math.min(percent, maxPercent));
        refresh();
    }

    public float getPercent() {
        return percent;
    }

    /** Puts the guideline back where it belongs and lays the page out again. */
    public void refresh() {
        final ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.guidePercent = percent;
        guideline.setLayoutParams(lp);
        root.requestLayout();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int width = root.getWidth();
        // The width is 0 before the root is laid out; returning early avoids dividing by zero and
        // lets the touch go on.
        if (width <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming DOWN is what brings the MOVE and UP events of the drag here.
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                final int[] location = new int[2];
                root.getLocationOnScreen(location);
                // Raw x is in screen coordinates, so the root's left edge on screen is subtracted
                // first. With the finger at 700, the root at 100 and a width of 1200, the fraction
                // is 0.5.
                setPercent((event.getRawX() - location[0]) / width);
                return true;
            default:
                return false;
        }
    }
}
