package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Lets a ListView row be swiped sideways. The row follows the finger; released past a third of
 * its width the swipe completes. Statuses passed to onStatusChanged: STATUS_IDLE, STATUS_DOWN (a
 * finger on a row), STATUS_SWIPING, STATUS_CANCELLED (released short) and STATUS_DONE (swiped);
 * getDirection tells DIRECTION_RIGHT or DIRECTION_LEFT and getPosition the row. Touches that are
 * not a swipe go on to the list, so clicks and long presses still work.
 */
public class ListSwipeHandler implements View.OnTouchListener {
    /**
     * Statuses and directions are reported by number; subclasses compare against these constants,
     * so their values must stay as they are.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_DOWN = 1;
    public static final int STATUS_SWIPING = 2;
    public static final int STATUS_CANCELLED = 3;
    public static final int STATUS_DONE = 4;
    public static final int DIRECTION_NONE = 0;
    public static final int DIRECTION_RIGHT = 1;
    public static final int DIRECTION_LEFT = 2;

    private final ListView owner;
    private final int touchSlop;
    private boolean swipeRight;
    private boolean swipeLeft;
    private float downX;
    private float downY;
    private int position = ListView.INVALID_POSITION;
    private View row;
    private int direction = DIRECTION_NONE;
    private int status = STATUS_IDLE;

    public ListSwipeHandler(ListView owner) {
        this.owner = owner;
        // Movement within this distance, scaled to the screen density, is never taken for a swipe.
        touchSlop = ViewConfiguration.get(owner.getContext()).getScaledTouchSlop();
    }

    public void enableSwipe(boolean right, boolean left) {
        swipeRight = right;
        swipeLeft = left;
    }

    public int getDirection() {
        return direction;
    }

    public int getPosition() {
        return position;
    }

    /** Called on each status change; subclasses act on STATUS_DONE. */
    protected void onStatusChanged(int status) {
    }

    private void setStatus(int newStatus) {
        status = newStatus;
        onStatusChanged(newStatus);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                direction = DIRECTION_NONE;
                // getChildAt counts only visible children, so the adapter position is offset by
                // the first visible one.
                position = owner.pointToPosition((int) downX, (int) downY);
                row = position == ListView.INVALID_POSITION
                        ? null : owner.getChildAt(position - owner.getFirstVisiblePosition());
                // With no row under the finger the handler stays idle and ignores the rest of the
                // gesture.
                setStatus(row == null ? STATUS_IDLE : STATUS_DOWN);
                // The press is not consumed, so the list still sees it and can deliver clicks and
                // long presses.
                return false;
            case MotionEvent.ACTION_MOVE: {
                if (row == null) {
                    return false;
                }
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // A swipe starts at most once per gesture: past the slop, more sideways than
                // vertical, and in an enabled direction.
                if (status == STATUS_DOWN && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
                        && ((dx > 0 && swipeRight) || (dx < 0 && swipeLeft))) {
                    setStatus(STATUS_SWIPING);
                    // Keeps the list from taking over the gesture to scroll.
                    owner.requestDisallowInterceptTouchEvent(true);
                    // The list drops the press it started, so no click follows the swipe.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    owner.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (status == STATUS_SWIPING) {
                    // Dragging back past the start into a disabled direction pins the row at 0
                    // instead of moving it.
                    if ((dx > 0 && !swipeRight) || (dx < 0 && !swipeLeft)) {
                        dx = 0;
                    }
                    row.setTranslationX(dx);
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_UP:
                if (status == STATUS_SWIPING) {
                    float dx = row.getTranslationX();
                    // Measured on the translation, so the pinned value counts; e.g. a 300 px row
                    // completes past 100 px.
                    finishSwipe(Math.abs(dx) > row.getWidth() / 3f, dx);
                    return true;
                }
                // A release without a swipe is left to the list, which completes its click.
                setStatus(STATUS_IDLE);
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (status == STATUS_SWIPING) {
                    finishSwipe(false, 0);
                    return true;
                }
                setStatus(STATUS_IDLE);
                return false;
            default:
                return false;
        }
    }

    private void finishSwipe(boolean done, float dx) {
        // The row slides back even on a completed swipe; the subclass acts on STATUS_DONE.
        row.animate().translationX(0).start();
        // Cleared before the statuses are reported, so later moves of this gesture are ignored.
        row = null;
        if (done) {
            direction = dx > 0 ? DIRECTION_RIGHT : DIRECTION_LEFT;
            setStatus(STATUS_DONE);
        } else {
            setStatus(STATUS_CANCELLED);
        }
        // Listeners see DONE or CANCELLED and then IDLE at once; getDirection keeps its value
        // until the next press.
        setStatus(STATUS_IDLE);
    }
}
