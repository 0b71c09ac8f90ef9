/*
 * A RecyclerView for chat messages that sets a ChatItemAnimator when it is constructed. It removes
 * that animator whenever scrolling starts and puts it back once the scroll state returns to idle.
 * isScrollIdle reports the same idle state to callers.
 */
package net.syronix.channels.paging;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.ChatItemAnimator;

public class ChatMessagesRecyclerView extends RecyclerView {
    /**
     * The animator is held in a field so that the same instance is put back after each scroll
     * instead of a new one being created.
     */
    private final ChatItemAnimator animator = new ChatItemAnimator();

    public ChatMessagesRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public ChatMessagesRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        setItemAnimator(animator);

        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                // Item animations run only while the list is not scrolling.
                setItemAnimator((newState == SCROLL_STATE_IDLE) ? animator : null);
            }
        });
    }

    public boolean isScrollIdle() { return getScrollState() == SCROLL_STATE_IDLE; }
}
