package net.syronix.channels;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Layout manager for the message list, with a flag that can block scrolling.
 */
public class ChatMessagesLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public ChatMessagesLayoutManager(Context context) {
        super(context);

        I2(false);
        H2(true);
    }

    public int getFirstVisiblePosition() {
        return e2();
    }

    public boolean isPositionVisible(int position) {
        int lastVisiblePosition = f2();
        int firstVisiblePosition = a2();
        return position <= lastVisiblePosition &&
                position >= firstVisiblePosition;
    }

    public boolean isLastVisibleAtOrAfter(int position) {
        return h2() >= position;
    }

    /**
     * Scrolling is allowed only while scrollEnabled is set and the base class also allows it.
     */
    @Override
    public boolean n() {
        return scrollEnabled && super.n();
    }
}
