/*
 * A ListView that turns off footer dividers and uses a shared recycler listener. That listener
 * clears focus and hides the soft keyboard for any focused row moved to the scrap heap. Across
 * size changes it keeps the deepest focused descendant by clearing its focus before the resize and
 * requesting it again afterwards. An IndexOutOfBoundsException during drawing is swallowed. One
 * raised during accessibility setup is rethrown with the view's resource name and the innermost
 * adapter's class name.
 */
package net.syronix.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class MQListView extends ListView {
    /**
     * The listener holds no state, so one static instance serves every MQListView. The window
     * token used to hide the keyboard comes from the recycled view itself.
     */
    private static final RecyclerListener focusClearingListener = new RecyclerListener() {
        @Override
        public void onMovedToScrapHeap(final View view) {
            if ((view != null) && view.hasFocus()) {
                view.clearFocus();
                InputMethodManager im = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (im != null) {
                    im.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    };


    public MQListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupList();
    }

    public MQListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setupList();
    }

    private String getAdapterName() {
        try {
            ListAdapter la = getAdapter();
            // Unwraps any number of header and footer wrappers so the message names the adapter
            // underneath. For example, a HeaderViewListAdapter around an ArrayAdapter yields
            // android.widget.ArrayAdapter.
            while (la instanceof HeaderViewListAdapter) {
                la = ((HeaderViewListAdapter) la).getWrappedAdapter();
            }
            return la == null ? "null" : la.getClass().getName();
        } catch (Throwable e) {
            return "unknown";
        }
    }

    private void setupList() {
        setFooterDividersEnabled(false);
        setRecyclerListener(focusClearingListener);

    }

    private String getViewName() {
        try {
            // getResourceName throws for an id that has no resource, such as a view without an id.
            // That lands in the catch and gives "unknown".
            String res = getResources().getResourceName(getId());
            if (res != null) return res;
        } catch (Throwable e) {
            // ignore
        }
        return "unknown";
    }

    private View getDeepestFocusedChild() {
        View v = this;
        // Follows getFocusedChild downward. A group that only contains focus is not itself
        // focused, so the walk goes on until it reaches the focused view, a view that is not a
        // group, or a group with no focused child.
        while (v != null) {
            if (v.isFocused()) {
                // found it!
                return v;
            }
            if (v instanceof ViewGroup) {
                v = ((ViewGroup) v).getFocusedChild();
            } else {
                // other views don't have children
                return null;
            }
        }
        // there is no child focused
        return null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        try {
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException e) {
            // drawing errors are ignored
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        try {
            super.onInitializeAccessibilityNodeInfo(info);
        } catch (IndexOutOfBoundsException e) {
            throw new RuntimeException("Error in list view: \"" + getViewName() + "\" with adapter: \"" + getAdapterName() + "\"", e);

        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Focus is cleared before the resize and restored after it. Without the clear, the focused
        // view would keep focus through the layout change.
        View focused = getDeepestFocusedChild();
        if (focused != null) {
            focused.clearFocus();
        }
        super.onSizeChanged(w, h, oldw, oldh);
        if (focused != null) {
            focused.requestFocus();
        }
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        return super.showContextMenuForChild(originalView);
    }
}
