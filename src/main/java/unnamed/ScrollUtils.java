/*
 * Smoothly scrolls a RecyclerView to a row, doing nothing when the list is null or the position
 * negative.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scrolling of the message list.
 */
public final class ScrollUtils {
    private ScrollUtils() {
    }

    public static void scrollTo(RecyclerView list, int position) {
        if (list == null || position < 0) {
            return;
        }
        list.smoothScrollToPosition(position);
    }
}
