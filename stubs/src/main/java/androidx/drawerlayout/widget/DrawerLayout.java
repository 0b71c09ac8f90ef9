// Stands in for androidx.drawerlayout.widget.DrawerLayout (AndroidX), on the platform ViewGroup.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The first child without a horizontal layout_gravity is the content and fills the layout; a child
 * with layout_gravity start/end/left/right is a drawer, kept hidden beside that edge until opened,
 * then laid over the content with the content dimmed. A touch on the dimmed content closes it.
 */
public class DrawerLayout extends ViewGroup {

    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    private static final int SCRIM_COLOR = 0x99000000;

    private final int minDrawerMargin;
    private int lockMode = LOCK_MODE_UNLOCKED;
    private boolean closeOnUp;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        minDrawerMargin = (int) (64 * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    public boolean isDrawerOpen(View drawer) {
        // Gives false for a view that is not a drawer, where AndroidX throws
        // IllegalArgumentException.
        return isDrawerView(drawer) && ((LayoutParams) drawer.getLayoutParams()).open;
    }

    public void openDrawer(View drawer) {
        if (!isDrawerView(drawer)) {
            throw new IllegalArgumentException("View " + drawer + " is not a sliding drawer");
        }
        setOpen(drawer, true);
    }

    public void closeDrawer(View drawer) {
        if (!isDrawerView(drawer)) {
            throw new IllegalArgumentException("View " + drawer + " is not a sliding drawer");
        }
        setOpen(drawer, false);
    }

    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child)) {
                setOpen(child, false);
            }
        }
    }

    public void setDrawerLockMode(int lockMode) {
        // Only stored, since there are no swipe gestures here; as in AndroidX, LOCKED_CLOSED
        // closes the drawers and programmatic opening still works.
        this.lockMode = lockMode;
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
            closeDrawers();
        }
    }

    private void setOpen(View drawer, boolean open) {
        LayoutParams lp = (LayoutParams) drawer.getLayoutParams();
        if (lp.open == open) {
            return;
        }
        // The drawer jumps open or shut on the next layout, with no slide animation or drag as in
        // AndroidX.
        lp.open = open;
        drawer.setVisibility(open ? VISIBLE : INVISIBLE);
        if (open) {
            drawer.bringToFront();
        }
        requestLayout();
        invalidate();
    }

    private int drawerEdge(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private boolean isDrawerView(View child) {
        if (child == null || child.getParent() != this) {
            return false;
        }
        int edge = drawerEdge(child);
        return edge == Gravity.LEFT || edge == Gravity.RIGHT;
    }

    private View findOpenDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child) && ((LayoutParams) child.getLayoutParams()).open) {
                return child;
            }
        }
        return null;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawerView(child) && !((LayoutParams) child.getLayoutParams()).open) {
            child.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec sizes whatever their mode, whereas AndroidX throws unless both are
        // EXACTLY; a child with neither left nor right gravity counts as content, where AndroidX
        // rejects other gravities.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (isDrawerView(child)) {
                child.measure(
                        getChildMeasureSpec(widthMeasureSpec, minDrawerMargin + lp.leftMargin + lp.rightMargin, lp.width),
                        getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin, lp.height));
            } else {
                child.measure(
                        MeasureSpec.makeMeasureSpec(Math.max(0, width - lp.leftMargin - lp.rightMargin), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(0, height - lp.topMargin - lp.bottomMargin), MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int top = lp.topMargin;
            int bottom = top + child.getMeasuredHeight();
            if (!isDrawerView(child)) {
                child.layout(lp.leftMargin, top, lp.leftMargin + childWidth, bottom);
            } else if (drawerEdge(child) == Gravity.LEFT) {
                int left = lp.open ? 0 : -childWidth;
                child.layout(left, top, left + childWidth, bottom);
            } else {
                int left = lp.open ? width - childWidth : width;
                child.layout(left, top, left + childWidth, bottom);
            }
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (!isDrawerView(child) && findOpenDrawer() != null) {
            // The scrim is drawn at full strength at once instead of fading with the slide offset
            // as in AndroidX.
            canvas.drawColor(SCRIM_COLOR);
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View open = findOpenDrawer();
        if (open == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Only a tap outside the open drawer is handled; edge swipes to open or drag a drawer
            // are not.
            closeOnUp = ev.getX() < open.getLeft() || ev.getX() >= open.getRight();
        }
        return closeOnUp;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && closeOnUp) {
            closeOnUp = false;
            closeDrawers();
        }
        return findOpenDrawer() != null || closeOnUp;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        private static final int[] ATTRS = {android.R.attr.layout_gravity};

        public int gravity = Gravity.NO_GRAVITY;
        boolean open;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, ATTRS);
            gravity = a.getInt(0, Gravity.NO_GRAVITY);
            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
