// Stands in for androidx.recyclerview.widget.LinearLayoutManager: lays the items out in one row or column and scrolls them.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private int orientation;
    private boolean reverseLayout;
    private boolean stackFromEnd;

    /** The first item shown and where its start lies, measured from the start of the padded area. */
    private int anchorPos = 0;
    private int anchorOffset = 0;
    private int pendingScrollPos = RecyclerView.NO_POSITION;

    private int laidFirst = RecyclerView.NO_POSITION, laidLast = RecyclerView.NO_POSITION;
    private int laidStart, laidEnd;
    private int lastCorrection;

    private final Map<Integer, View> passViews = new HashMap<>();
    private final Map<Integer, Integer> passSizes = new HashMap<>();

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
        this.reverseLayout = reverseLayout;
    }

    /** Reads android:orientation, app:reverseLayout and app:stackFromEnd from the RecyclerView's layout attributes. */
    public LinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, VERTICAL, false);
        if (attrs == null) return;
        int orientation = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation", VERTICAL);
        setOrientation(orientation);
        setReverseLayout(Boolean.parseBoolean(RecyclerView.appAttribute(attrs, "reverseLayout")));
        setStackFromEnd(Boolean.parseBoolean(RecyclerView.appAttribute(attrs, "stackFromEnd")));
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        // Unlike the library, which throws IllegalArgumentException for any value other than
        // HORIZONTAL or VERTICAL, any value is stored here and in the constructor; a value that is
        // neither is laid out as horizontal but scrolls neither way.
        if (orientation == this.orientation) return;
        this.orientation = orientation;
        requestLayout();
    }

    public boolean getReverseLayout() {
        return reverseLayout;
    }

    public void setReverseLayout(boolean reverseLayout) {
        if (reverseLayout == this.reverseLayout) return;
        this.reverseLayout = reverseLayout;
        requestLayout();
    }

    public boolean getStackFromEnd() {
        return stackFromEnd;
    }

    public void setStackFromEnd(boolean stackFromEnd) {
        if (stackFromEnd == this.stackFromEnd) return;
        this.stackFromEnd = stackFromEnd;
        requestLayout();
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == VERTICAL;
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL;
    }

    // ---------------------------------------------------------------- visible items

    private boolean isVisible(View child, boolean completely) {
        int lo, hi, s, e;
        if (orientation == VERTICAL) {
            lo = getPaddingTop();
            hi = getHeight() - getPaddingBottom();
            // These are the view's own edges; the library checks its decorated edges, widened by
            // item decoration insets and margins, so a child whose divider alone is on screen
            // counts there but not here.
            s = child.getTop();
            e = child.getBottom();
        } else {
            lo = getPaddingLeft();
            hi = getWidth() - getPaddingRight();
            s = child.getLeft();
            e = child.getRight();
        }
        if (completely) return s >= lo && e <= hi;
        return e > lo && s < hi;
    }

    private int findVisible(boolean first, boolean completely) {
        int result = RecyclerView.NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int pos = getPosition(child);
            if (pos == RecyclerView.NO_POSITION || !isVisible(child, completely)) continue;
            if (result == RecyclerView.NO_POSITION || (first ? pos < result : pos > result)) result = pos;
        }
        return result;
    }

    public int findFirstVisibleItemPosition() {
        return findVisible(true, false);
    }

    public int findFirstCompletelyVisibleItemPosition() {
        return findVisible(true, true);
    }

    public int findLastVisibleItemPosition() {
        return findVisible(false, false);
    }

    public int findLastCompletelyVisibleItemPosition() {
        return findVisible(false, true);
    }

    // ---------------------------------------------------------------- scrolling

    @Override
    public void scrollToPosition(int position) {
        pendingScrollPos = position;
        requestLayout();
    }

    /** Shows the item with its start the given distance from the start edge (the bottom edge in a reversed layout). */
    public void scrollToPositionWithOffset(int position, int offset) {
        pendingScrollPos = RecyclerView.NO_POSITION;
        anchorPos = position;
        anchorOffset = offset;
        requestLayout();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return orientation == VERTICAL ? scrollBy(dy) : 0;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return orientation == HORIZONTAL ? scrollBy(dx) : 0;
    }

    private int scrollBy(int delta) {
        if (getChildCount() == 0 || delta == 0) return 0;
        int logical = reverseLayout ? -delta : delta;
        anchorOffset -= logical;
        lastCorrection = 0;
        recyclerView.layoutForScroll();
        int consumed = logical - lastCorrection;
        return reverseLayout ? -consumed : consumed;
    }

    @Override
    boolean canScrollFurther(int direction) {
        if (laidFirst == RecyclerView.NO_POSITION) return false;
        int logical = reverseLayout ? -direction : direction;
        if (logical > 0) return laidLast < getItemCount() - 1 || laidEnd > space();
        return laidFirst > 0 || laidStart < 0;
    }

    // ---------------------------------------------------------------- adapter changes

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        if (positionStart <= anchorPos && getChildCount() > 0) anchorPos += itemCount;
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        if (anchorPos >= positionStart + itemCount) anchorPos -= itemCount;
        else if (anchorPos >= positionStart) anchorPos = positionStart;
    }

    @Override
    public void onItemsMoved(RecyclerView recyclerView, int from, int to, int itemCount) {
        if (anchorPos >= from && anchorPos < from + itemCount) anchorPos += to - from;
    }

    // ---------------------------------------------------------------- layout

    private int space() {
        return orientation == VERTICAL
                ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private View obtain(RecyclerView.Recycler recycler, int pos) {
        View view = passViews.get(pos);
        if (view == null) {
            view = recycler.getViewForPosition(pos);
            measureChildWithMargins(view, 0, 0);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            int size = orientation == VERTICAL
                    ? getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin
                    : getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
            passViews.put(pos, view);
            passSizes.put(pos, size);
        }
        return view;
    }

    private int sizeOf(RecyclerView.Recycler recycler, int pos) {
        obtain(recycler, pos);
        return passSizes.get(pos);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        passViews.clear();
        passSizes.clear();
        lastCorrection = 0;
        int n = state.getItemCount();
        int sp = space();
        if (n == 0 || sp <= 0) {
            laidFirst = laidLast = RecyclerView.NO_POSITION;
            if (n == 0) {
                anchorPos = 0;
                anchorOffset = 0;
            }
            return;
        }

        int endAlign = RecyclerView.NO_POSITION;
        if (pendingScrollPos != RecyclerView.NO_POSITION) {
            int p = Math.max(0, Math.min(n - 1, pendingScrollPos));
            pendingScrollPos = RecyclerView.NO_POSITION;
            boolean fullyShown = laidFirst != RecyclerView.NO_POSITION && p >= laidFirst && p <= laidLast
                    && findVisible(true, true) != RecyclerView.NO_POSITION
                    && p >= findVisible(true, true) && p <= findVisible(false, true);
            if (!fullyShown) {
                if (laidFirst != RecyclerView.NO_POSITION && p > laidFirst) {
                    endAlign = p;
                } else {
                    anchorPos = p;
                    anchorOffset = 0;
                }
            }
        }
        if (endAlign != RecyclerView.NO_POSITION) {
            int e = sp;
            int p = endAlign;
            while (true) {
                e -= sizeOf(recycler, p);
                if (e <= 0 || p == 0) break;
                p--;
            }
            anchorPos = p;
            anchorOffset = e;
        }

        int pos = Math.max(0, Math.min(n - 1, anchorPos));
        int first = pos, firstStart = anchorOffset;
        while (firstStart > 0 && first > 0) {
            first--;
            firstStart -= sizeOf(recycler, first);
        }
        int p = first, s = firstStart;
        while (p < n && (s < sp || p <= pos)) {
            s += sizeOf(recycler, p);
            p++;
        }
        int last = p - 1, end = s;

        int d = 0;
        if (end < sp) {
            // Space is left after the last item: bring earlier items in.
            d = sp - end;
            while (firstStart + d > 0 && first > 0) {
                first--;
                firstStart -= sizeOf(recycler, first);
            }
        }
        boolean fits = first == 0 && last == n - 1 && end - firstStart <= sp;
        if (fits) {
            // stackFromEnd takes effect only when every item fits, pushing them to the end edge;
            // in the library it also starts a longer list at its last item.
            d = stackFromEnd ? sp - end : -firstStart;
        } else if (first == 0 && firstStart + d > 0) {
            d = -firstStart;
        }
        lastCorrection = d;

        laidFirst = RecyclerView.NO_POSITION;
        int at = firstStart + d;
        for (int i = first; i <= last; i++) {
            View view = obtain(recycler, i);
            int size = passSizes.get(i);
            if (at + size > 0 && at < sp) {
                place(view, at, size);
                if (laidFirst == RecyclerView.NO_POSITION) {
                    laidFirst = i;
                    laidStart = at;
                }
                laidLast = i;
                laidEnd = at + size;
            }
            at += size;
        }
        if (laidFirst == RecyclerView.NO_POSITION) {
            laidFirst = laidLast = first;
            laidStart = firstStart + d;
            laidEnd = laidStart;
        }
        anchorPos = laidFirst;
        anchorOffset = laidStart;

        // Views fetched for measuring but left off screen go back to the recycler.
        for (Map.Entry<Integer, View> entry : passViews.entrySet()) {
            int i = entry.getKey();
            if (i < laidFirst || i > laidLast) removeAndRecycleView(entry.getValue(), recycler);
        }
        passViews.clear();
        passSizes.clear();
    }

    private void place(View view, int start, int size) {
        if (view.getParent() == null) addView(view);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int sp = space();
        int s = reverseLayout ? sp - (start + size) : start;
        if (orientation == VERTICAL) {
            int left = getPaddingLeft();
            int width = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
            int top = getPaddingTop() + s;
            layoutDecoratedWithMargins(view, left, top, left + width, top + size);
        } else {
            int top = getPaddingTop();
            int height = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
            int left = getPaddingLeft() + s;
            layoutDecoratedWithMargins(view, left, top, left + size, top + height);
        }
    }

    @Override
    int[] measureContent(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int n = getItemCount();
        RecyclerView rv = recyclerView;
        int wSize = View.MeasureSpec.getSize(widthSpec) - rv.getPaddingLeft() - rv.getPaddingRight();
        int hSize = View.MeasureSpec.getSize(heightSpec) - rv.getPaddingTop() - rv.getPaddingBottom();
        boolean vertical = orientation == VERTICAL;
        int limit = vertical
                ? (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : hSize)
                : (View.MeasureSpec.getMode(widthSpec) == View.MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : wSize);
        int main = 0, cross = 0;
        recycler.scrapAll();
        for (int i = 0; i < n && main < limit; i++) {
            View view = recycler.getViewForPosition(i);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            android.graphics.Rect insets = rv.getItemDecorInsets(view);
            int hUsed = insets.left + insets.right + lp.leftMargin + lp.rightMargin;
            int vUsed = insets.top + insets.bottom + lp.topMargin + lp.bottomMargin;
            int cw = getChildMeasureSpec(Math.max(0, wSize), hUsed, lp.width, !vertical);
            int ch = getChildMeasureSpec(Math.max(0, hSize), vUsed, lp.height, vertical);
            if (View.MeasureSpec.getMode(widthSpec) == View.MeasureSpec.UNSPECIFIED && lp.width < 0 && vertical) {
                cw = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }
            if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.UNSPECIFIED && lp.height < 0 && !vertical) {
                ch = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }
            view.measure(cw, ch);
            int w = view.getMeasuredWidth() + hUsed, h = view.getMeasuredHeight() + vUsed;
            main += vertical ? h : w;
            cross = Math.max(cross, vertical ? w : h);
            if (view.getParent() == null) recycler.recycleView(view);
        }
        for (RecyclerView.ViewHolder h : recycler.scrap) h.scrapUsed = false;
        recycler.scrap.clear();
        return vertical ? new int[]{cross, Math.min(main, limit)} : new int[]{Math.min(main, limit), cross};
    }
}
