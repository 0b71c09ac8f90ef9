/*
 * LinearLayoutManager for the chat list. Its reverse layout places position 0, the newest message,
 * at the bottom, and it adds visibility helpers that the fragment uses to decide whether to
 * scroll. Vertical scrolling also requires scrollEnabled, which starts true.
 */
package net.syronix.channels;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class ChatMessagesLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public ChatMessagesLayoutManager(Context context) {
        super(context);

        setStackFromEnd(false);
        setReverseLayout(true);
    }

    /**
     * Counts only fully visible rows, so a partly clipped bottom row makes this return 1.
     */
    public int getFirstVisiblePosition() {
        return findFirstCompletelyVisibleItemPosition();
    }

    /**
     * Partly visible rows count, and both ends of the range are inclusive.
     */
    public boolean isPositionVisible(int position) {
        int lastVisiblePosition = findLastVisibleItemPosition();
        int firstVisiblePosition = findFirstVisibleItemPosition();
        return position <= lastVisiblePosition &&
                position >= firstVisiblePosition;
    }

    public boolean isLastVisibleAtOrAfter(int position) {
        return findLastCompletelyVisibleItemPosition() >= position;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
