/*
 * A ListView that reports each change of its scroll offsets to at most one listener, held through
 * a weak reference so registration alone does not keep the listener from being collected.
 */
package net.syronix.metatrader4.ui.accounts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.lang.ref.WeakReference;

public class AccountsList extends ListView {
    private WeakReference<ScrollChangedListener> scrollListener = null;

    public AccountsList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountsList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener is skipped when none was set or it has already been collected.
        ScrollChangedListener listener = scrollListener == null ? null : scrollListener.get();
        if (listener != null) {
            listener.onScrollChanged2(l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedListener(ScrollChangedListener listener) {
        // Replaces any earlier listener; passing null stops forwarding.
        scrollListener = new WeakReference<ScrollChangedListener>(listener);
    }

    public interface ScrollChangedListener {
        void onScrollChanged2(int l, int t, int oldl, int oldt);
    }
}
