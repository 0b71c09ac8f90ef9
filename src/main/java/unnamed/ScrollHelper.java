package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.Deque;

import net.syronix.channels.R;
import net.syronix.channels.ViewControllerBase;

/**
 * The "scroll down" button over the message list, with a badge counting the new messages below
 * the visible rows. It also keeps the positions to come back to: the row of the first unread
 * message (the saved position) and the rows left when jumping to a quoted message.
 */
public class ScrollHelper extends ViewControllerBase {
    /**
     * Last in, first out: nested quote jumps come back in reverse order.
     */
    private final Deque<Integer> returnPositions = new ArrayDeque<>();
    private TextView badgeView;
    private ClickListener clickListener;
    private int savedPosition;
    private int position;

    public ScrollHelper(Context context, View root) {
        super(context, root);
        badgeView = findView(R.id.scroll_down_badge);
        View button = findView(R.id.scroll_down_button);
        (button != null ? button : contentView).setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick();
            }
        });
        hide();
    }

    @Override
    protected int getContentViewId() {
        return R.id.scroll_down_container;
    }

    public ScrollHelper setOnClick(ClickListener listener) {
        clickListener = listener;
        return this;
    }

    public View getView() {
        return contentView;
    }

    public void setVisible(boolean visible) {
        setContentVisible(visible);
    }

    /**
     * The first visible row; reaching the bottom row means every new message has been seen.
     */
    public void setPosition(int position) {
        this.position = position;
        // Position 0 counts as the bottom, so the saved unread position is cleared there.
        if (position == 0) {
            savedPosition = 0;
        }
    }

    /**
     * Shows how many new messages lie below the first visible row.
     */
    public void updateBadge(int position) {
        if (badgeView == null) {
            return;
        }
        // The smaller of the first unread row and the first visible row, e.g. saved 12 and visible
        // 5 gives 5; 0 hides the badge.
        int unseen = Math.min(savedPosition, position);
        badgeView.setText(String.valueOf(unseen));
        setViewVisible(badgeView, unseen > 0);
    }

    public int getSavedPosition() {
        return savedPosition;
    }

    public void setSavedPosition(int savedPosition) {
        this.savedPosition = savedPosition;
        // Recounted against the last position set, as the unread row has changed.
        updateBadge(position);
    }

    public void pushReturnPosition(int position) {
        // Negative positions are dropped, so the -1 from popReturnPosition is never stored as a
        // target.
        if (position >= 0) {
            returnPositions.push(position);
        }
    }

    /**
     * The last position pushed, or -1 when there is none.
     */
    public int popReturnPosition() {
        // poll takes from the end push adds to, so the latest position comes back first.
        Integer last = returnPositions.poll();
        return last != null ? last : -1;
    }
}
