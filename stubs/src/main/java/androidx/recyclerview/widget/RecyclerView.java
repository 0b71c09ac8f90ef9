// Stands in for androidx.recyclerview.widget.RecyclerView: a ViewGroup that binds its adapter's items through its LayoutManager, recycles them and scrolls.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Imitates RecyclerView with one layout pass and no queued updates. Each layout scraps every
 * child, and the layout manager takes back or binds views through the Recycler; leftovers go to a
 * per-type pool. Adapter notifications shift holder positions at once, so an adapter position is
 * never NO_POSITION merely because updates are pending, unlike RecyclerView. No pre-layout pass or
 * item animation ever runs.
 */
public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private Adapter<?> adapter;
    private LayoutManager layout;
    final Recycler recycler = new Recycler();
    final State state = new State();
    /**
     * Null until setItemAnimator is called in this stub; RecyclerView starts with a
     * DefaultItemAnimator, so getItemAnimator there is not null by default.
     */
    private ItemAnimator itemAnimator;
    final ArrayList<ItemDecoration> decorations = new ArrayList<>();
    private final ArrayList<OnScrollListener> scrollListeners = new ArrayList<>();
    private final ArrayList<OnItemTouchListener> touchListeners = new ArrayList<>();
    private OnItemTouchListener activeTouchListener;
    private final DataObserver observer = new DataObserver();
    private int scrollState = SCROLL_STATE_IDLE;
    private boolean inLayout;
    private int lastFirst = NO_POSITION, lastLast = NO_POSITION, lastCount = -1;

    private final int touchSlop;
    private final int minFling, maxFling;
    private VelocityTracker velocityTracker;
    private float downX, downY, lastX, lastY;
    private final OverScroller scroller;
    private int scrollerLastX, scrollerLastY;
    private final Runnable flinger = new Runnable() {
        @Override
        public void run() {
            if (!scroller.computeScrollOffset()) {
                setScrollState(SCROLL_STATE_IDLE);
                return;
            }
            int x = scroller.getCurrX(), y = scroller.getCurrY();
            int dx = x - scrollerLastX, dy = y - scrollerLastY;
            scrollerLastX = x;
            scrollerLastY = y;
            int[] consumed = scrollByInternal(dx, dy);
            if ((dx != 0 || dy != 0) && consumed[0] == 0 && consumed[1] == 0) {
                scroller.abortAnimation();
                setScrollState(SCROLL_STATE_IDLE);
                return;
            }
            postOnAnimation(this);
        }
    };

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
        scroller = new OverScroller(context);
        setWillNotDraw(false);
        setClipToPadding(true);
        if (attrs != null) createLayoutManager(context, attrs, defStyle);
    }

    static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";

    /** Attribute value by name in the app's namespace (app:name), or null. */
    static String appAttribute(AttributeSet attrs, String name) {
        String value = attrs.getAttributeValue(RES_AUTO, name);
        if (value != null) return value;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) return attrs.getAttributeValue(i);
        }
        return null;
    }

    /** The layout manager named by the layout's app:layoutManager attribute, as RecyclerView's XML constructor makes it. */
    private void createLayoutManager(Context context, AttributeSet attrs, int defStyle) {
        String className = appAttribute(attrs, "layoutManager");
        if (className == null || className.trim().isEmpty()) return;
        className = className.trim();
        if (className.charAt(0) == '.') {
            className = context.getPackageName() + className;
        } else if (!className.contains(".")) {
            className = RecyclerView.class.getPackage().getName() + '.' + className;
        }
        try {
            Class<? extends LayoutManager> cls = Class.forName(className, false, context.getClassLoader())
                    .asSubclass(LayoutManager.class);
            LayoutManager lm;
            try {
                lm = cls.getConstructor(Context.class, AttributeSet.class, int.class, int.class)
                        .newInstance(context, attrs, defStyle, 0);
            } catch (NoSuchMethodException e) {
                lm = cls.getConstructor().newInstance();
            }
            setLayoutManager(lm);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException(attrs.getPositionDescription() + ": Unable to instantiate LayoutManager " + className, e);
        }
    }

    // ---------------------------------------------------------------- adapter and layout

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
            this.adapter.onDetachedFromRecyclerView(this);
        }
        removeAndRecycleAll();
        recycler.clear();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
            adapter.onAttachedToRecyclerView(this);
        }
        requestLayout();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        if (this.layout != null) {
            removeAndRecycleAll();
            this.layout.recyclerView = null;
        }
        this.layout = layout;
        if (layout != null) {
            layout.recyclerView = this;
        }
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layout;
    }

    public void setItemAnimator(ItemAnimator animator) {
        this.itemAnimator = animator;
    }

    public ItemAnimator getItemAnimator() {
        return itemAnimator;
    }

    /**
     * The flag is ignored in this stub; RecyclerView stores it and uses it to let item range
     * changes skip a full layout request.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        markInsetsDirty();
        requestLayout();
        invalidate();
    }

    public void removeItemDecoration(ItemDecoration decoration) {
        decorations.remove(decoration);
        markInsetsDirty();
        requestLayout();
        invalidate();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void removeOnScrollListener(OnScrollListener listener) {
        scrollListeners.remove(listener);
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        touchListeners.add(listener);
    }

    public void removeOnItemTouchListener(OnItemTouchListener listener) {
        touchListeners.remove(listener);
        if (activeTouchListener == listener) activeTouchListener = null;
    }

    public int getScrollState() {
        return scrollState;
    }

    // ---------------------------------------------------------------- holders

    public ViewHolder getChildViewHolder(View child) {
        // A view whose parent is another view gives its holder, or null, in this stub;
        // RecyclerView throws IllegalArgumentException for a view that is not its direct child.
        return getChildViewHolderInt(child);
    }

    static ViewHolder getChildViewHolderInt(View child) {
        if (child == null) return null;
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        return lp instanceof LayoutParams ? ((LayoutParams) lp).viewHolder : null;
    }

    public int getChildAdapterPosition(View child) {
        ViewHolder holder = getChildViewHolderInt(child);
        return holder != null ? holder.getAdapterPosition() : NO_POSITION;
    }

    /** The holder shown for the given adapter position, or null when that item is not laid out. */
    public ViewHolder findViewHolderForAdapterPosition(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder holder = getChildViewHolderInt(getChildAt(i));
            if (holder != null && !holder.removed && holder.position == position) return holder;
        }
        return null;
    }

    public View findChildViewUnder(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            float tx = child.getTranslationX(), ty = child.getTranslationY();
            if (x >= child.getLeft() + tx && x <= child.getRight() + tx
                    && y >= child.getTop() + ty && y <= child.getBottom() + ty) {
                return child;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- scrolling

    public void scrollToPosition(int position) {
        if (layout == null) return;
        stopScroll();
        layout.scrollToPosition(position);
        awakenScrollBars();
    }

    public void smoothScrollToPosition(int position) {
        if (layout == null) return;
        layout.smoothScrollToPosition(this, state, position);
    }

    public void smoothScrollBy(int dx, int dy) {
        if (layout == null) return;
        if (!layout.canScrollHorizontally()) dx = 0;
        if (!layout.canScrollVertically()) dy = 0;
        if (dx == 0 && dy == 0) return;
        scroller.abortAnimation();
        scrollerLastX = 0;
        scrollerLastY = 0;
        scroller.startScroll(0, 0, dx, dy);
        setScrollState(SCROLL_STATE_SETTLING);
        postOnAnimation(flinger);
    }

    public void stopScroll() {
        removeCallbacks(flinger);
        scroller.abortAnimation();
        if (scrollState == SCROLL_STATE_SETTLING) setScrollState(SCROLL_STATE_IDLE);
    }

    @Override
    public void scrollBy(int x, int y) {
        if (layout == null) return;
        scrollByInternal(layout.canScrollHorizontally() ? x : 0, layout.canScrollVertically() ? y : 0);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Positions are kept by the layout manager; there is no absolute scroll offset.
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (layout == null || !layout.canScrollVertically()) return false;
        return layout.canScrollFurther(direction);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (layout == null || !layout.canScrollHorizontally()) return false;
        return layout.canScrollFurther(direction);
    }

    int[] scrollByInternal(int dx, int dy) {
        int[] consumed = new int[2];
        if (layout == null || adapter == null) return consumed;
        if (dx != 0 && layout.canScrollHorizontally()) {
            consumed[0] = layout.scrollHorizontallyBy(dx, recycler, state);
        }
        if (dy != 0 && layout.canScrollVertically()) {
            consumed[1] = layout.scrollVerticallyBy(dy, recycler, state);
        }
        if (consumed[0] != 0 || consumed[1] != 0) {
            dispatchOnScrolled(consumed[0], consumed[1]);
            awakenScrollBars();
            invalidate();
        }
        return consumed;
    }

    void setScrollState(int newState) {
        if (newState == scrollState) return;
        scrollState = newState;
        if (newState != SCROLL_STATE_SETTLING) {
            removeCallbacks(flinger);
        }
        for (OnScrollListener l : new ArrayList<>(scrollListeners)) {
            l.onScrollStateChanged(this, newState);
        }
    }

    void dispatchOnScrolled(int dx, int dy) {
        rememberVisibleRange();
        for (OnScrollListener l : new ArrayList<>(scrollListeners)) {
            l.onScrolled(this, dx, dy);
        }
    }

    private void rememberVisibleRange() {
        int first = Integer.MAX_VALUE, last = NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder h = getChildViewHolderInt(getChildAt(i));
            if (h == null) continue;
            first = Math.min(first, h.position);
            last = Math.max(last, h.position);
        }
        lastFirst = last == NO_POSITION ? NO_POSITION : first;
        lastLast = last;
        lastCount = adapter != null ? adapter.getItemCount() : 0;
    }

    boolean fling(int vx, int vy) {
        if (layout == null) return false;
        if (!layout.canScrollHorizontally() || Math.abs(vx) < minFling) vx = 0;
        if (!layout.canScrollVertically() || Math.abs(vy) < minFling) vy = 0;
        if (vx == 0 && vy == 0) return false;
        vx = Math.max(-maxFling, Math.min(maxFling, vx));
        vy = Math.max(-maxFling, Math.min(maxFling, vy));
        scrollerLastX = 0;
        scrollerLastY = 0;
        scroller.fling(0, 0, vx, vy, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        setScrollState(SCROLL_STATE_SETTLING);
        postOnAnimation(flinger);
        return true;
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (dispatchToTouchListeners(e, true)) {
            cancelDrag();
            return true;
        }
        if (layout == null) return false;
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = lastX = e.getX();
            downY = lastY = e.getY();
            if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
            velocityTracker.clear();
            velocityTracker.addMovement(e);
            if (scrollState == SCROLL_STATE_SETTLING) {
                stopScroll();
                getParent().requestDisallowInterceptTouchEvent(true);
                setScrollState(SCROLL_STATE_DRAGGING);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (velocityTracker != null) velocityTracker.addMovement(e);
            if (scrollState != SCROLL_STATE_DRAGGING && startsDrag(e)) {
                getParent().requestDisallowInterceptTouchEvent(true);
                setScrollState(SCROLL_STATE_DRAGGING);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            cancelDrag();
        }
        return scrollState == SCROLL_STATE_DRAGGING;
    }

    private boolean startsDrag(MotionEvent e) {
        float dx = e.getX() - downX, dy = e.getY() - downY;
        return (layout.canScrollVertically() && Math.abs(dy) > touchSlop)
                || (layout.canScrollHorizontally() && Math.abs(dx) > touchSlop);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (dispatchToTouchListeners(e, false)) {
            cancelDrag();
            return true;
        }
        if (layout == null) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                downY = lastY = e.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                if (scrollState != SCROLL_STATE_DRAGGING && startsDrag(e)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                if (scrollState == SCROLL_STATE_DRAGGING) {
                    int dx = (int) (lastX - e.getX()), dy = (int) (lastY - e.getY());
                    scrollByInternal(layout.canScrollHorizontally() ? dx : 0, layout.canScrollVertically() ? dy : 0);
                }
                lastX = e.getX();
                lastY = e.getY();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                velocityTracker.computeCurrentVelocity(1000, maxFling);
                boolean flung = scrollState == SCROLL_STATE_DRAGGING
                        && fling((int) -velocityTracker.getXVelocity(), (int) -velocityTracker.getYVelocity());
                velocityTracker.clear();
                if (!flung) setScrollState(SCROLL_STATE_IDLE);
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                return true;
        }
        return true;
    }

    private void cancelDrag() {
        if (velocityTracker != null) velocityTracker.clear();
        if (scrollState == SCROLL_STATE_DRAGGING) setScrollState(SCROLL_STATE_IDLE);
    }

    private boolean dispatchToTouchListeners(MotionEvent e, boolean intercepting) {
        int action = e.getActionMasked();
        if (activeTouchListener != null) {
            activeTouchListener.onTouchEvent(this, e);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                activeTouchListener = null;
            }
            return true;
        }
        for (OnItemTouchListener l : new ArrayList<>(touchListeners)) {
            if (l.onInterceptTouchEvent(this, e) && action != MotionEvent.ACTION_CANCEL) {
                activeTouchListener = l;
                return true;
            }
        }
        return false;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        for (OnItemTouchListener l : touchListeners) l.onRequestDisallowInterceptTouchEvent(disallow);
        super.requestDisallowInterceptTouchEvent(disallow);
    }

    // ---------------------------------------------------------------- measure, layout, draw

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (layout == null) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
            return;
        }
        state.itemCount = adapter != null ? adapter.getItemCount() : 0;
        layout.onMeasure(recycler, state, widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        dispatchLayout();
    }

    void dispatchLayout() {
        dispatchLayout(true);
    }

    /** Lays the children out again at once for a scroll step; the caller reports the scroll. */
    void layoutForScroll() {
        if (getWidth() == 0 && getHeight() == 0) return;
        dispatchLayout(false);
    }

    private void dispatchLayout(boolean reportRange) {
        if (layout == null || inLayout) return;
        inLayout = true;
        try {
            state.itemCount = adapter != null ? adapter.getItemCount() : 0;
            if (adapter == null) {
                removeAndRecycleAll();
            } else {
                layout.onLayoutChildren(recycler, state);
                recycler.recycleUnusedScrap();
            }
            layout.onLayoutCompleted(state);
        } finally {
            inLayout = false;
        }
        if (!reportRange) return;
        int oldFirst = lastFirst, oldLast = lastLast, oldCount = lastCount;
        rememberVisibleRange();
        if (oldFirst != lastFirst || oldLast != lastLast || oldCount != lastCount) {
            for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
                listener.onScrolled(this, 0, 0);
            }
        }
        invalidate();
    }

    private void removeAndRecycleAll() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            ViewHolder holder = getChildViewHolderInt(child);
            removeViewInLayout(child);
            if (holder != null) recycler.recycleViewHolder(holder);
        }
        invalidate();
    }

    private void markInsetsDirty() {
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup.LayoutParams lp = getChildAt(i).getLayoutParams();
            if (lp instanceof LayoutParams) ((LayoutParams) lp).insetsDirty = true;
        }
    }

    Rect getItemDecorInsets(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (!lp.insetsDirty) return lp.decorInsets;
        Rect insets = lp.decorInsets;
        insets.set(0, 0, 0, 0);
        Rect tmp = new Rect();
        for (ItemDecoration decoration : decorations) {
            tmp.set(0, 0, 0, 0);
            decoration.getItemOffsets(tmp, child, this, state);
            insets.left += tmp.left;
            insets.top += tmp.top;
            insets.right += tmp.right;
            insets.bottom += tmp.bottom;
        }
        lp.insetsDirty = false;
        return insets;
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration decoration : decorations) decoration.onDraw(c, this, state);
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        for (ItemDecoration decoration : decorations) decoration.onDrawOver(c, this, state);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        ViewHolder holder = getChildViewHolderInt(child);
        if (holder != null && adapter != null) adapter.dispatchViewAttached(holder);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        ViewHolder holder = getChildViewHolderInt(child);
        if (holder != null && adapter != null) adapter.dispatchViewDetached(holder);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return layout != null ? layout.generateDefaultLayoutParams()
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof LayoutParams) return new LayoutParams((LayoutParams) p);
        if (p instanceof MarginLayoutParams) return new LayoutParams((MarginLayoutParams) p);
        return new LayoutParams(p);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScroll();
        super.onDetachedFromWindow();
    }

    // ---------------------------------------------------------------- adapter changes

    private void forEachHolder(HolderAction action) {
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder h = getChildViewHolderInt(getChildAt(i));
            if (h != null) action.apply(h);
        }
    }

    private interface HolderAction {
        void apply(ViewHolder holder);
    }

    private class DataObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            forEachHolder(h -> h.invalid = true);
            recycler.invalidatePool();
            if (layout != null) layout.onItemsChanged(RecyclerView.this);
            requestLayout();
            invalidate();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            forEachHolder(h -> {
                if (h.position >= positionStart && h.position < positionStart + itemCount) {
                    h.needsUpdate = true;
                    if (payload == null) h.fullUpdate = true;
                    else h.payloads.add(payload);
                }
            });
            requestLayout();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            forEachHolder(h -> {
                if (h.position >= positionStart) h.position += itemCount;
            });
            if (layout != null) layout.onItemsAdded(RecyclerView.this, positionStart, itemCount);
            requestLayout();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            forEachHolder(h -> {
                if (h.position >= positionStart + itemCount) h.position -= itemCount;
                else if (h.position >= positionStart) {
                    h.removed = true;
                    h.position = NO_POSITION;
                }
            });
            if (layout != null) layout.onItemsRemoved(RecyclerView.this, positionStart, itemCount);
            requestLayout();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            forEachHolder(h -> {
                int p = h.position;
                if (p >= fromPosition && p < fromPosition + itemCount) {
                    h.position = p + (toPosition - fromPosition);
                } else if (fromPosition < toPosition && p >= fromPosition + itemCount && p < toPosition + itemCount) {
                    h.position = p - itemCount;
                } else if (fromPosition > toPosition && p >= toPosition && p < fromPosition) {
                    h.position = p + itemCount;
                }
            });
            if (layout != null) layout.onItemsMoved(RecyclerView.this, fromPosition, toPosition, itemCount);
            requestLayout();
        }
    }

    // ================================================================ nested types

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int itemViewType = -1;
        long itemId = NO_ID;
        boolean invalid = true;
        boolean needsUpdate;
        boolean fullUpdate;
        boolean removed;
        boolean scrapUsed;
        final List<Object> payloads = new ArrayList<>();
        RecyclerView owner;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        @Deprecated
        public final int getAdapterPosition() {
            return owner == null || removed ? NO_POSITION : position;
        }

        public final int getBindingAdapterPosition() {
            // Same as getAdapterPosition in this stub; RecyclerView gives the position within the
            // adapter that bound the holder, which differs from the absolute position when
            // adapters are nested, as with ConcatAdapter.
            return getAdapterPosition();
        }

        public final int getAbsoluteAdapterPosition() {
            return getAdapterPosition();
        }

        public final int getLayoutPosition() {
            return position;
        }

        public final int getItemViewType() {
            return itemViewType;
        }

        public final long getItemId() {
            return itemId;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{" + Integer.toHexString(hashCode()) + " position=" + position + "}";
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final ArrayList<AdapterDataObserver> observers = new ArrayList<>();
        private final ArrayList<RecyclerView> attached = new ArrayList<>();
        private boolean hasStableIds;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        public void setHasStableIds(boolean hasStableIds) {
            this.hasStableIds = hasStableIds;
        }

        public final boolean hasStableIds() {
            return hasStableIds;
        }

        public void onViewRecycled(VH holder) {
        }

        public void onViewAttachedToWindow(VH holder) {
        }

        public void onViewDetachedFromWindow(VH holder) {
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            // A duplicate registration is silently skipped in this stub; RecyclerView's observable
            // throws IllegalStateException for an observer that is already registered.
            if (!observers.contains(observer)) observers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            // Removing an observer that was never registered does nothing here; RecyclerView's
            // observable throws IllegalStateException in that case.
            observers.remove(observer);
        }

        public final boolean hasObservers() {
            return !observers.isEmpty();
        }

        public final void notifyDataSetChanged() {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onChanged();
        }

        public final void notifyItemChanged(int position) {
            notifyItemRangeChanged(position, 1, null);
        }

        public final void notifyItemChanged(int position, Object payload) {
            notifyItemRangeChanged(position, 1, payload);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount, null);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount, Object payload) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onItemRangeChanged(positionStart, itemCount, payload);
        }

        public final void notifyItemInserted(int position) {
            notifyItemRangeInserted(position, 1);
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onItemRangeInserted(positionStart, itemCount);
        }

        public final void notifyItemRemoved(int position) {
            notifyItemRangeRemoved(position, 1);
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onItemRangeRemoved(positionStart, itemCount);
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onItemRangeMoved(fromPosition, toPosition, 1);
        }

        @SuppressWarnings("unchecked")
        final void dispatchViewAttached(ViewHolder holder) {
            onViewAttachedToWindow((VH) holder);
        }

        @SuppressWarnings("unchecked")
        final void dispatchViewDetached(ViewHolder holder) {
            onViewDetachedFromWindow((VH) holder);
        }

        @SuppressWarnings("unchecked")
        final void dispatchRecycled(ViewHolder holder) {
            onViewRecycled((VH) holder);
        }

        final ViewHolder create(RecyclerView parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            if (holder.itemView.getParent() != null) {
                throw new IllegalStateException("ViewHolder views must not be attached when created.");
            }
            holder.itemViewType = viewType;
            return holder;
        }

        @SuppressWarnings("unchecked")
        final void bind(ViewHolder holder, int position, List<Object> payloads) {
            holder.position = position;
            if (hasStableIds) holder.itemId = getItemId(position);
            onBindViewHolder((VH) holder, position, payloads);
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
        }

        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            onItemRangeChanged(positionStart, itemCount);
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
        }

        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        }
    }

    public static class LayoutParams extends MarginLayoutParams {
        ViewHolder viewHolder;
        final Rect decorInsets = new Rect();
        boolean insetsDirty = true;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(LayoutParams source) {
            super((ViewGroup.LayoutParams) source);
        }

        public int getViewAdapterPosition() {
            return viewHolder != null ? viewHolder.getAdapterPosition() : NO_POSITION;
        }

        public int getViewLayoutPosition() {
            return viewHolder != null ? viewHolder.getLayoutPosition() : NO_POSITION;
        }
    }

    /** Hands views to the layout manager: holders kept from the last layout first, then recycled ones, then new ones. */
    public final class Recycler {
        private final SparseArray<ArrayList<ViewHolder>> pool = new SparseArray<>();
        final ArrayList<ViewHolder> scrap = new ArrayList<>();

        public View getViewForPosition(int position) {
            if (adapter == null) throw new IllegalStateException("RecyclerView has no adapter");
            if (position < 0 || position >= state.getItemCount()) {
                throw new IndexOutOfBoundsException("Invalid item position " + position + ", item count " + state.getItemCount());
            }
            int type = adapter.getItemViewType(position);
            ViewHolder holder = null;
            for (ViewHolder h : scrap) {
                if (!h.scrapUsed && !h.removed && h.position == position && h.itemViewType == type) {
                    holder = h;
                    break;
                }
            }
            boolean bind;
            List<Object> payloads = Collections.emptyList();
            if (holder != null) {
                holder.scrapUsed = true;
                bind = holder.invalid || holder.needsUpdate;
                if (!holder.invalid && !holder.fullUpdate && !holder.payloads.isEmpty()) {
                    payloads = new ArrayList<>(holder.payloads);
                }
            } else {
                ArrayList<ViewHolder> list = pool.get(type);
                if (list != null && !list.isEmpty()) {
                    holder = list.remove(list.size() - 1);
                } else {
                    holder = adapter.create(RecyclerView.this, type);
                }
                bind = true;
            }
            holder.owner = RecyclerView.this;
            holder.removed = false;
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            LayoutParams rvlp;
            if (lp == null) {
                rvlp = (LayoutParams) generateDefaultLayoutParams();
            } else if (!(lp instanceof LayoutParams)) {
                rvlp = (LayoutParams) generateLayoutParams(lp);
            } else {
                rvlp = (LayoutParams) lp;
            }
            rvlp.viewHolder = holder;
            if (rvlp != lp) holder.itemView.setLayoutParams(rvlp);
            if (bind) {
                holder.position = position;
                adapter.bind(holder, position, payloads);
                holder.invalid = false;
                holder.needsUpdate = false;
                holder.fullUpdate = false;
                holder.payloads.clear();
                rvlp.insetsDirty = true;
            }
            return holder.itemView;
        }

        public void recycleView(View view) {
            ViewHolder holder = getChildViewHolderInt(view);
            if (view.getParent() == RecyclerView.this) removeViewInLayout(view);
            if (holder != null) recycleViewHolder(holder);
        }

        public void clear() {
            // The pool is emptied too in this stub; RecyclerView's Recycler.clear drops scrap and
            // cached views but leaves the RecycledViewPool as it is.
            scrap.clear();
            pool.clear();
        }

        void recycleViewHolder(ViewHolder holder) {
            scrap.remove(holder);
            holder.scrapUsed = false;
            holder.invalid = true;
            holder.position = NO_POSITION;
            holder.payloads.clear();
            holder.itemView.setTranslationX(0);
            holder.itemView.setTranslationY(0);
            holder.itemView.setAlpha(1f);
            if (adapter != null) adapter.dispatchRecycled(holder);
            holder.owner = null;
            ArrayList<ViewHolder> list = pool.get(holder.itemViewType);
            if (list == null) pool.put(holder.itemViewType, list = new ArrayList<>());
            // Keeps at most ten holders per view type and drops the rest; RecyclerView's
            // RecycledViewPool keeps five per type by default.
            if (list.size() < 10) list.add(holder);
        }

        void invalidatePool() {
            pool.clear();
        }

        void scrapAll() {
            scrap.clear();
            for (int i = 0; i < getChildCount(); i++) {
                ViewHolder h = getChildViewHolderInt(getChildAt(i));
                if (h != null) {
                    h.scrapUsed = false;
                    scrap.add(h);
                }
            }
        }

        void recycleUnusedScrap() {
            for (ViewHolder h : new ArrayList<>(scrap)) {
                if (!h.scrapUsed) {
                    if (h.itemView.getParent() == RecyclerView.this) removeViewInLayout(h.itemView);
                    recycleViewHolder(h);
                }
            }
            scrap.clear();
        }
    }

    public static class State {
        int itemCount;

        public int getItemCount() {
            return itemCount;
        }

        public boolean isPreLayout() {
            // Always false, as this stub never runs a pre-layout pass; RecyclerView returns true
            // during the pre-layout step of predictive item animations.
            return false;
        }

        public boolean willRunPredictiveAnimations() {
            // Always false here; RecyclerView returns true when an item animator will run
            // predictive animations for the pending changes.
            return false;
        }
    }

    /** Positions the children: a subclass lays them out in onLayoutChildren with the view it takes from the Recycler. */
    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        public abstract LayoutParams generateDefaultLayoutParams();

        public void onLayoutChildren(Recycler recycler, State state) {
        }

        public void onLayoutCompleted(State state) {
        }

        public boolean isAutoMeasureEnabled() {
            return false;
        }

        public boolean canScrollVertically() {
            return false;
        }

        public boolean canScrollHorizontally() {
            return false;
        }

        public int scrollVerticallyBy(int dy, Recycler recycler, State state) {
            return 0;
        }

        public int scrollHorizontallyBy(int dx, Recycler recycler, State state) {
            return 0;
        }

        /**
         * The base version answers false in every direction, so canScrollVertically and
         * canScrollHorizontally report no room unless it is overridden; RecyclerView answers from
         * the layout manager's scroll offset, range and extent.
         */
        boolean canScrollFurther(int direction) {
            return false;
        }

        public void scrollToPosition(int position) {
        }

        /**
         * Jumps straight to the position and flags SETTLING until the posted task restores the
         * earlier state in this stub; RecyclerView's base LayoutManager only logs an error that
         * the method must be overridden and scrolls nowhere.
         */
        public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
            int oldState = recyclerView.getScrollState();
            recyclerView.setScrollState(SCROLL_STATE_SETTLING);
            scrollToPosition(position);
            recyclerView.post(() -> {
                if (recyclerView.getScrollState() == SCROLL_STATE_SETTLING) {
                    recyclerView.setScrollState(oldState == SCROLL_STATE_SETTLING ? SCROLL_STATE_IDLE : oldState);
                }
            });
        }

        public void onItemsChanged(RecyclerView recyclerView) {
        }

        public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        }

        public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        }

        public void onItemsMoved(RecyclerView recyclerView, int from, int to, int itemCount) {
        }

        public void requestLayout() {
            if (recyclerView != null) recyclerView.requestLayout();
        }

        void onMeasure(Recycler recycler, State state, int widthSpec, int heightSpec) {
            RecyclerView rv = recyclerView;
            int width = chooseSize(widthSpec, rv.getPaddingLeft() + rv.getPaddingRight(), rv.getSuggestedMinimumWidth());
            int height = chooseSize(heightSpec, rv.getPaddingTop() + rv.getPaddingBottom(), rv.getSuggestedMinimumHeight());
            boolean wrapW = MeasureSpec.getMode(widthSpec) != MeasureSpec.EXACTLY;
            boolean wrapH = MeasureSpec.getMode(heightSpec) != MeasureSpec.EXACTLY;
            if ((wrapW || wrapH) && rv.adapter != null) {
                int[] content = measureContent(recycler, state, widthSpec, heightSpec);
                if (wrapW && content[0] >= 0) {
                    width = resolveSize(content[0] + rv.getPaddingLeft() + rv.getPaddingRight(), widthSpec);
                }
                if (wrapH && content[1] >= 0) {
                    height = resolveSize(content[1] + rv.getPaddingTop() + rv.getPaddingBottom(), heightSpec);
                }
            }
            rv.setMeasuredDimension(width, height);
        }

        /** The size the items need when the view wraps its content; -1 keeps the measure spec's size. */
        int[] measureContent(Recycler recycler, State state, int widthSpec, int heightSpec) {
            return new int[]{-1, -1};
        }

        static int chooseSize(int spec, int padding, int min) {
            int mode = MeasureSpec.getMode(spec), size = MeasureSpec.getSize(spec);
            switch (mode) {
                case MeasureSpec.EXACTLY:
                    return size;
                case MeasureSpec.AT_MOST:
                    return Math.min(size, Math.max(padding, min));
                default:
                    return Math.max(padding, min);
            }
        }

        public void addView(View child) {
            addView(child, -1);
        }

        public void addView(View child, int index) {
            RecyclerView rv = recyclerView;
            // A view that is already a child stays at its current index in this stub; RecyclerView
            // moves an attached child to the requested index.
            if (child.getParent() == rv) {
                return;
            }
            ViewHolder holder = getChildViewHolderInt(child);
            if (holder != null) holder.scrapUsed = true;
            rv.addViewInLayout(child, index, child.getLayoutParams(), true);
        }

        public void removeView(View child) {
            recyclerView.removeViewInLayout(child);
        }

        public void removeAndRecycleView(View child, Recycler recycler) {
            recycler.recycleView(child);
        }

        /** Marks every child as scrap: the layout that follows takes back those it still shows, the rest are recycled. */
        public void detachAndScrapAttachedViews(Recycler recycler) {
            recycler.scrapAll();
        }

        public void removeAndRecycleAllViews(Recycler recycler) {
            for (int i = getChildCount() - 1; i >= 0; i--) recycler.recycleView(getChildAt(i));
        }

        public int getChildCount() {
            return recyclerView != null ? recyclerView.getChildCount() : 0;
        }

        public View getChildAt(int index) {
            return recyclerView != null ? recyclerView.getChildAt(index) : null;
        }

        public int getItemCount() {
            Adapter<?> a = recyclerView != null ? recyclerView.getAdapter() : null;
            return a != null ? a.getItemCount() : 0;
        }

        public int getPosition(View view) {
            ViewHolder holder = getChildViewHolderInt(view);
            return holder != null ? holder.getLayoutPosition() : NO_POSITION;
        }

        public View findViewByPosition(int position) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                ViewHolder holder = getChildViewHolderInt(child);
                if (holder != null && !holder.removed && holder.position == position) return child;
            }
            return null;
        }

        public int getWidth() {
            return recyclerView != null ? recyclerView.getWidth() : 0;
        }

        public int getHeight() {
            return recyclerView != null ? recyclerView.getHeight() : 0;
        }

        public int getPaddingLeft() {
            return recyclerView != null ? recyclerView.getPaddingLeft() : 0;
        }

        public int getPaddingTop() {
            return recyclerView != null ? recyclerView.getPaddingTop() : 0;
        }

        public int getPaddingRight() {
            return recyclerView != null ? recyclerView.getPaddingRight() : 0;
        }

        public int getPaddingBottom() {
            return recyclerView != null ? recyclerView.getPaddingBottom() : 0;
        }

        public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
            Rect insets = recyclerView.getItemDecorInsets(child);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int hUsed = widthUsed + insets.left + insets.right + lp.leftMargin + lp.rightMargin;
            int vUsed = heightUsed + insets.top + insets.bottom + lp.topMargin + lp.bottomMargin;
            int wSpec = getChildMeasureSpec(getWidth(), getPaddingLeft() + getPaddingRight() + hUsed, lp.width, canScrollHorizontally());
            int hSpec = getChildMeasureSpec(getHeight(), getPaddingTop() + getPaddingBottom() + vUsed, lp.height, canScrollVertically());
            child.measure(wSpec, hSpec);
        }

        public static int getChildMeasureSpec(int parentSize, int padding, int childDimension, boolean canScroll) {
            int size = Math.max(0, parentSize - padding);
            if (childDimension >= 0) return MeasureSpec.makeMeasureSpec(childDimension, MeasureSpec.EXACTLY);
            if (canScroll) return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            if (childDimension == ViewGroup.LayoutParams.MATCH_PARENT) {
                return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            }
            // A wrap-content child of a non-scrolling axis with no space left gets UNSPECIFIED
            // here; RecyclerView's four-argument getChildMeasureSpec gives AT_MOST with a size of
            // zero.
            return MeasureSpec.makeMeasureSpec(size, size == 0 ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        }

        /** Lays a child out in the given box, which includes the space its item decorations take. */
        public void layoutDecorated(View child, int left, int top, int right, int bottom) {
            Rect insets = recyclerView.getItemDecorInsets(child);
            child.layout(left + insets.left, top + insets.top, right - insets.right, bottom - insets.bottom);
        }

        public void layoutDecoratedWithMargins(View child, int left, int top, int right, int bottom) {
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            layoutDecorated(child, left + lp.leftMargin, top + lp.topMargin, right - lp.rightMargin, bottom - lp.bottomMargin);
        }

        public int getDecoratedMeasuredWidth(View child) {
            Rect insets = recyclerView.getItemDecorInsets(child);
            return child.getMeasuredWidth() + insets.left + insets.right;
        }

        public int getDecoratedMeasuredHeight(View child) {
            Rect insets = recyclerView.getItemDecorInsets(child);
            return child.getMeasuredHeight() + insets.top + insets.bottom;
        }

        public int getDecoratedTop(View child) {
            return child.getTop() - recyclerView.getItemDecorInsets(child).top;
        }

        public int getDecoratedBottom(View child) {
            return child.getBottom() + recyclerView.getItemDecorInsets(child).bottom;
        }

        public int getDecoratedLeft(View child) {
            return child.getLeft() - recyclerView.getItemDecorInsets(child).left;
        }

        public int getDecoratedRight(View child) {
            return child.getRight() + recyclerView.getItemDecorInsets(child).right;
        }
    }

    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }

    public static class SimpleOnItemTouchListener implements OnItemTouchListener {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    /** Item change animations; this RecyclerView shows changes at once, so an animator only stays attached. */
    public abstract static class ItemAnimator {
        private long addDuration = 120, removeDuration = 120, moveDuration = 250, changeDuration = 250;

        public long getAddDuration() {
            return addDuration;
        }

        public void setAddDuration(long d) {
            addDuration = d;
        }

        public long getRemoveDuration() {
            return removeDuration;
        }

        public void setRemoveDuration(long d) {
            removeDuration = d;
        }

        public long getMoveDuration() {
            return moveDuration;
        }

        public void setMoveDuration(long d) {
            moveDuration = d;
        }

        public long getChangeDuration() {
            return changeDuration;
        }

        public void setChangeDuration(long d) {
            changeDuration = d;
        }

        public boolean isRunning() {
            // Always false, and endAnimations does nothing, in this stub; in RecyclerView both are
            // abstract and each animator reports and ends its own running animations.
            return false;
        }

        public void endAnimations() {
        }
    }
}
