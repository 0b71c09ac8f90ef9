package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Swipe actions on the rows of a ListView. Each row holds an action panel (the view with the id
 * given, hidden until used) whose children are action buttons. A sideways swipe on a row opens
 * its panel (onSwipe gets the panel and the direction, DIRECTION_LEFT or DIRECTION_RIGHT) and
 * closes any other; a tap on a button, or on the panel itself, is passed to onAction with the
 * row's list position, which by default closes the panel. Touches that are not a swipe go on to
 * the list, so clicks and long presses still work.
 */
public class RowTouchListener implements View.OnTouchListener {
    public static final int DIRECTION_RIGHT = 1;
    public static final int DIRECTION_LEFT = 2;

    private final ListView list;
    private final int panelId;
    private final int touchSlop;
    private float downX;
    private float downY;
    private View row;
    private boolean swiping;
    private View openPanel;

    public RowTouchListener(ListView list, int panelId) {
        this.list = list;
        this.panelId = panelId;
        // Moves within the platform touch slop are not swipes, so small jitter stays a tap.
        this.touchSlop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
    }

    /** A finger went down on a row; true consumes the touch. */
    protected boolean onRowTouch(View swipedView, MotionEvent event) {
        return false;
    }

    /** The panel of a swiped row was opened. */
    public void onSwipe(View view, int direction) {
    }

    /** An action of an open panel was tapped. */
    public void onAction(View view, int position) {
        // Overrides that skip super leave the panel open.
        closePanel();
    }

    public void closePanel() {
        if (openPanel != null) {
            // GONE rather than INVISIBLE, so the row gives back the panel's space.
            openPanel.setVisibility(View.GONE);
            openPanel = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                swiping = false;
                // pointToPosition gives an adapter position; subtracting the first visible
                // position gives the child index.
                int position = list.pointToPosition((int) downX, (int) downY);
                row = position == ListView.INVALID_POSITION
                        ? null : list.getChildAt(position - list.getFirstVisiblePosition());
                // Touches outside any row go straight to the list; subclasses may take the down
                // through onRowTouch.
                return row != null && onRowTouch(row, event);
            }
            case MotionEvent.ACTION_MOVE: {
                // Once a swipe has begun every move is consumed; with no row under the finger none
                // is.
                if (row == null || swiping) {
                    return swiping;
                }
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // Sideways must pass both the slop and the vertical distance, so mostly vertical
                // drags still scroll the list.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    swiping = true;
                    // Keeps the list from taking the rest of the gesture as a scroll.
                    list.requestDisallowInterceptTouchEvent(true);
                    // The list drops the press it started, so no click follows the swipe.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    list.onTouchEvent(cancel);
                    cancel.recycle();
                    openPanel(row, dx < 0 ? DIRECTION_LEFT : DIRECTION_RIGHT);
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // The up is consumed only after a swipe, so a plain tap still reaches the list as
                // a click.
                boolean consumed = swiping;
                swiping = false;
                row = null;
                return consumed;
            }
            default:
                return false;
        }
    }

    private void openPanel(View swipedRow, int direction) {
        View panel = swipedRow.findViewById(panelId);
        if (panel == null) {
            return;
        }
        // Another row's open panel is hidden first; swiping the open row again keeps it open.
        if (panel != openPanel) {
            closePanel();
        }
        // Position is read when the panel opens; the listeners below keep it until the next open.
        final int position = list.getPositionForView(swipedRow);
        // Listeners are set again on every open, since ListView reuses row views for other
        // positions.
        panel.setOnClickListener(view -> onAction(view, position));
        if (panel instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) panel;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Only direct children get listeners; buttons nested deeper are not wired.
                group.getChildAt(i).setOnClickListener(view -> onAction(view, position));
            }
        }
        panel.setVisibility(View.VISIBLE);
        openPanel = panel;
        onSwipe(panel, direction);
    }
}
