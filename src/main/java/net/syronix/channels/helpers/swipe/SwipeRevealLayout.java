/*
 * Lays the first child at the right edge and slides the last child over it through translationX,
 * from zero to minus that child's measured width. Touches reach the children until they move
 * sideways past the slop; this view then drags the main view itself and settles it on release. The
 * opened flag is the logical state and the listener hears only its changes, so SwipeManager, which
 * clears the listener before setting a rebound row, gets no callback from that.
 */
package net.syronix.channels.helpers.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A row that slides its main view (the last child) sideways to reveal the action view (the first
 * child) lying under its right edge. Dragged past half of the action width it opens, otherwise it
 * closes; a tap on the open row closes it.
 */
public class SwipeRevealLayout extends ViewGroup {

    public interface SwipeListener {
        void onOpened(SwipeRevealLayout view);

        void onClosed(SwipeRevealLayout view);
    }

    private final int touchSlop;
    private SwipeListener swipeListener;
    private boolean opened;
    private boolean dragging;
    private float downX;
    private float downY;
    /**
     * Main view translation at the down event, the base that the drag offset is added to.
     */
    private float startTranslation;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    private View mainView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private int actionWidth() {
        // Zero with fewer than two children or before the first measure, so open() then leaves the
        // row at rest.
        return getChildCount() > 1 ? getChildAt(0).getMeasuredWidth() : 0;
    }

    /**
     * Fires onOpened only on a change of state, and at once, before any animation ends; a second
     * open() only re-applies the position.
     */
    public void open(boolean animate) {
        moveTo(-actionWidth(), animate);
        if (!opened) {
            opened = true;
            if (swipeListener != null) swipeListener.onOpened(this);
        }
    }

    public void close(boolean animate) {
        moveTo(0, animate);
        if (opened) {
            opened = false;
            if (swipeListener != null) swipeListener.onClosed(this);
        }
    }

    /**
     * Without animation, a running animation is cancelled first so it cannot later overwrite the
     * translation set here; animated moves take 200 ms.
     */
    private void moveTo(float x, boolean animate) {
        View main = mainView();
        if (main == null) return;
        if (animate) {
            main.animate().translationX(x).setDuration(200).start();
        } else {
            main.animate().cancel();
            main.setTranslationX(x);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        View main = mainView();
        if (main != null) {
            measureChild(main, widthMeasureSpec, heightMeasureSpec);
            width = main.getMeasuredWidth();
            height = main.getMeasuredHeight();
        }
        width = resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec);
        height = resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec);
        // The action views get at most the row width and exactly its height, so they match the
        // row's height whatever their own layout asks.
        for (int i = 0; i < getChildCount() - 1; i++) {
            measureChild(getChildAt(i), MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == getChildCount() - 1) {
                child.layout(0, 0, width, height);
            } else {
                child.layout(width - child.getMeasuredWidth(), 0, width, height);
            }
        }
        // Re-applies the open offset, since open() before the first measure moved by an
        // actionWidth of zero, and a changed action width needs a new offset.
        if (opened) {
            moveTo(-actionWidth(), false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                startTranslation = mainView() != null ? mainView().getTranslationX() : 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Claims the gesture only when the horizontal move beats both the slop and the
                // vertical move, then stops the parent, such as a scrolling list, from
                // intercepting.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View main = mainView();
        if (main == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child consumed the down event; after an intercept the drag
                // relies instead on downX and startTranslation saved in onInterceptTouchEvent.
                downX = ev.getX();
                downY = ev.getY();
                startTranslation = main.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Clamped between minus actionWidth and zero: with width 120 and an open start of
                // -120, a finger moving 50 right gives -70, and 200 right gives 0.
                float x = Math.max(-actionWidth(), Math.min(0, startTranslation + ev.getX() - downX));
                main.setTranslationX(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A tap on an open row, moving no more than the slop, closes it; otherwise the row
                // opens when more than half the action width shows: -70 with width 120 gives 70 >
                // 60, so it opens.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && opened
                        && Math.abs(ev.getX() - downX) <= touchSlop) {
                    close(true);
                } else if (-main.getTranslationX() > actionWidth() / 2f) {
                    open(true);
                } else {
                    close(true);
                }
                return true;
        }
        return false;
    }
}
