/*
 * Bottom-anchored, virtualized message list: slot 0 of the internal holder vector maps to the
 * adapter's last item and is drawn at the bottom, with higher slots stacked upward. Drags, flings
 * (FlingRunnable) and programmatic scrolls (SmoothScroller, scrollToPosition) all change
 * scrollOffset through scrollByDelta or directly, then request a layout. onLayout walks the slots
 * from the bottom, recycling views that fall outside the viewport into a RecycleBin and building
 * visible ones through getItemHolder. Adapter notifications rebuild the holder vector via
 * resetItems, and getChildAt and getChildCount are overridden so that only the visible range, or
 * the loader when the list is empty, counts as children.
 */
package net.syronix.metatrader4.ui.chat.controls;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.lang.ref.WeakReference;
import java.util.Vector;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.tools.Journal;

public class ChatMessagesList extends FrameLayout {

    /**
     * onScroll2 fires after every layout pass; onScrollStateChanged fires only on a real change,
     * with 1 set while dragging, 2 while a fling moves and 0 when a fling ends.
     */
    public interface OnScrollListener {
        void onScroll2(ChatMessagesList v, int firstVisibleItem, int visibleItemCount, int totalItemCount);
        void onScrollStateChanged(ChatMessagesList v, int scrollState);
    }

    /**
     * The position passed is an adapter index, converted from the internal bottom-up slot in
     * onLongPress.
     */
    public interface OnItemLongClickListener {
        boolean onItemLongClick(ChatMessagesList v, View view, int position, long id);
    }

    /**
     * One slot per adapter item, indexed bottom-up: slot p holds adapter item count - p - 1. A
     * slot stays null until its item is first measured, and a holder's view is null while
     * recycled.
     */
    private final Vector<ItemHolder> items = new Vector<>();
    private ListAdapter adapter = null;
    /**
     * Pixels the content is pushed down from its resting position: 0 puts slot 0 at the padded
     * bottom edge, and larger values reveal higher slots. scrollByDelta keeps it at or above 0.
     */
    private int scrollOffset = 0;
    /**
     * onChanged keeps the pin when the item count is unchanged; onInvalidated always clears it.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            onAdapterChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            resetAdapterState();
        }
    };
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GestureDetector.OnGestureListener gestureListener = new GestureHandler();
    private GestureDetector gestureDetector;
    private final FlingRunnable flingRunnable = new FlingRunnable();

    /**
     * Starts with one view type; setAdapter resizes it to the adapter's view type count.
     */
    private final RecycleBin recycleBin = new RecycleBin(1);
    /**
     * Bottom-up slots of the lowest and highest visible items, recomputed in each onLayout.
     * lastVisible below firstVisible means no item is visible, so getChildCount reports no items.
     */
    private int firstVisible = 0;
    private int lastVisible = -1;

    private WeakReference<OnScrollListener> scrollListener = new WeakReference<>(null);
    private int scrollState = 0;
    private SmoothScroller smoothScroller = new SmoothScroller();
    /**
     * While set, resetItems re-pins to the slot endOffset places below the end of the vector, and
     * onSizeChanged keeps content fixed against the top edge. Any drag or fling clears it.
     */
    private boolean stickToEnd = false;
    private int endOffset = 0;
    private View loaderView;
    private boolean loaderVisible = true;
    private WeakReference<OnItemLongClickListener> longClickListener = new WeakReference<>(null);

    public ChatMessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ChatMessagesList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * The listener hears only real transitions, so repeated calls with the same state during a
     * drag or fling are silent.
     */
    private void setScrollState(int state) {
        if (scrollState == state) {
            return;
        }

        scrollState = state;

        final OnScrollListener listener = scrollListener.get();
        if (listener != null) {
            listener.onScrollStateChanged(this, scrollState);
        }
    }

    /**
     * With layout true, a holder whose height is already known is returned without building its
     * view, which lets height sums skip inflating off-screen items. Otherwise a missing view is
     * taken from the adapter, passing a scrap of the same view type for reuse.
     */
    private ItemHolder getItemHolder(int position, boolean layout) {
        ItemHolder item;
        item = items.get(position);

        if (item != null && item.view != null) {
            return item;
        }

        if (item != null && item.height > 0 && layout) {
            return item;
        }

        if (item == null) {
            item = new ItemHolder();
        }

        final int count = items.size();
        // Bottom-up slot to adapter index: with 10 items, slot 0 is adapter item 9 and slot 9 is
        // item 0.
        final int index = count - position - 1;
        item.viewType = adapter.getItemViewType(index);

        final View scrap = recycleBin.getScrap(item.viewType);

        item.view = adapter.getView(index, scrap, this);
        // Exact list width, and a height spec of 0, which is UNSPECIFIED, so the cached height is
        // the view's natural height.
        item.view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), 0);
        item.height = item.view.getMeasuredHeight();

        // A view that is already a child here is not added a second time.
        if (item.view.getParent() != this) {
            super.addView(item.view);
        }

        items.set(position, item);

        return item;
    }

    /**
     * Detaches a holder's view into the scrap pool but keeps its height, so later layouts can
     * still place the item by arithmetic. Keeping the views at both ends attached lets
     * scrollByDelta read their positions when clamping.
     */
    private void recycleItemAt(int position) {
        // Do not recycle top and last items
        if (position == 0 || position + 1 == items.size()) {
            return;
        }

        final ItemHolder item = items.get(position);
        if (item == null || item.view == null) {
            return;
        }

        recycleBin.addScrap(item.view, item.viewType);

        if (item.view.getParent() == this) {
            removeView(item.view);
        }

        item.view = null;
    }

    /**
     * Every built view goes to scrap and every holder is cleared, so heights are measured again on
     * the next layout. Vector.setSize then pads with nulls or truncates to the new count.
     */
    private void resetItems(int itemsCount) {
        final int itemsSize = items.size();
        for (int position = 0; position < itemsSize; position++) {
            ItemHolder item = items.get(position);

            if (item == null || item.view == null) {
                items.set(position, null);
                continue;
            }

            removeView(item.view);
            recycleBin.addScrap(item.view, item.viewType);

            items.set(position, null);
        }

        items.setSize(itemsCount);

        // Re-pins at the same distance from the end: with endOffset 3 and 20 items, slot 17 is
        // pinned.
        if (stickToEnd) {
            scrollToPosition(items.size() - endOffset, true, true);
        }

        if (loaderView != null) {
            loaderView.setVisibility(loaderVisible && itemsCount == 0 ? View.VISIBLE : View.GONE);
        }
        requestLayout();
        invalidate();
    }

    /**
     * With the same count, only the views are rebuilt and the pin survives. A different count goes
     * through resetAdapterState, which clears stickToEnd before resetItems runs, so the pin is not
     * reapplied. scrollOffset is left as it is either way.
     */
    private void onAdapterChanged() {
        final int count = adapter.getCount();
        if (count != items.size()) {
            resetAdapterState();
            return;
        }

        resetItems(count);
    }

    private void resetAdapterState() {
        final int count = adapter.getCount();
        firstVisible = 0;
        lastVisible = -1;
        stickToEnd = false;

        resetItems(count);
    }

    /**
     * distanceY follows the GestureDetector sign convention: a negative value (finger moving down)
     * raises scrollOffset and reveals higher slots. Returns false when the move was zero or hit a
     * limit, which SmoothScroller uses to stop early. distanceX is not used.
     */
    private boolean scrollByDelta(float distanceX, float distanceY) {
        if (distanceY == 0) {
            return false;
        }
        boolean invalidate = true;

        scrollOffset -= distanceY;
        if (scrollOffset < 0) {
            scrollOffset = 0;
            invalidate = false;
        }

        if (items.size() > 0) {
            ItemHolder firstItem = items.get(0);
            ItemHolder lastItem = items.get(items.size() - 1);
            View firstView = (firstItem == null ? null : firstItem.view);
            View lastView = (lastItem == null ? null : lastItem.view);

            // Top limit, checked only when both end views are built. If the top of the highest
            // item would come down past the top edge, scrollOffset is pulled back by that gap (a
            // 30 px gap subtracts 30) when the bottom item is cut off below. When all the content
            // fits, it snaps back to 0.
            if (firstView != null && lastView != null) {
                float lastViewY = lastView.getY() - distanceY;
                if (lastViewY > 0) {
                    float firstViewY = firstView.getY() + firstView.getHeight();
                    boolean fyCutted = (firstViewY > getMeasuredHeight());
                    if (fyCutted) {
                        float scrollDelta = -lastViewY;
                        scrollOffset += scrollDelta;
                    } else {
                        scrollOffset = 0;
                    }
                    invalidate = false;
                }
            }
        }

        requestLayout();
        invalidate();

        return invalidate;
    }

    /**
     * The loader is inflated without attaching and then added, so it is a real child. Long-press
     * detection feeds onLongPress.
     */
    private void initView() {
        loaderView = LayoutInflater.from(getContext()).inflate(R.layout.record_chat_loader,
                this,
                false);
        addView(loaderView);

        gestureDetector = new GestureDetector(getContext(), gestureListener);
        gestureDetector.setIsLongpressEnabled(true);
    }

    @Override
    public View getChildAt(int index) {
        final int position = lastVisible - index;

        if (position < 0 || position >= items.size()) {
            return loaderView;
        } else {
            ItemHolder item = getItemHolder(position, false);
            if (item == null) {
                throw new RuntimeException("unable to build chat list");
            }
            return item.view;
        }
    }

    @Override
    public int getChildCount() {
        // Adds one slot for the loader only while it is shown, which happens only when the list is
        // empty.
        final int count = lastVisible - firstVisible + 1 + (loaderVisible && items.size() == 0 ? 1 : 0);
        if (count < 0) {
            return 0;
        }
        return count;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Converts firstVisible, the lowest visible slot, into an adapter index: with 10 items and
     * firstVisible 0 this is 9.
     */
    public int getLastVisiblePosition() {
        return getCount() - firstVisible - 1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (items.size() == 0) return false;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                smoothScroller.reset();
                if (flingRunnable.isFinished()) {
                    onTouchEvent(event);
                    return false;
                } else {
                    return true;
                }
            case MotionEvent.ACTION_UP:
                onTouchEvent(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                return onTouchEvent(event);
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int position;
        if (loaderView != null) {
            final int width = loaderView.getMeasuredWidth();
            final int height = loaderView.getMeasuredHeight();
            final int loaderLeft = left + (right - left - width) / 2;
            final int loaderTop = top + (bottom - top - height) / 2;
            loaderView.layout(loaderLeft,
                              loaderTop,
                              loaderLeft + width,
                              loaderTop + height);
        }
        final int count = items.size();
        final int visiblePadding = getMeasuredHeight() - getPaddingBottom();
        final int startFrom = visiblePadding + scrollOffset;

        // Top invisible items
        int topOffset = 0;
        for (position = 0; position < count; position++) {
            final ItemHolder item = getItemHolder(position, true);
            if (item == null) {
                continue;
            }
            // The item's top edge is startFrom + topOffset - height. The pass breaks once that
            // edge is at or above the bottom edge, or when the height is unknown. With
            // visiblePadding 1000 and scrollOffset 300, a 200 px item at offset 0 has its top at
            // 1100 and is skipped; the next has its top at 900 and starts the visible range.
            if (topOffset + startFrom <= visiblePadding + item.height
                    || item.height == 0) {
                break;
            }
            item.offset = topOffset;
            topOffset -= item.height;
            recycleItemAt(position);
        }

        // Visible items
        firstVisible = position;
        for (; position < count; position++) {
            final ItemHolder item = getItemHolder(position, false);
            if (item == null) {
                continue;
            }
            item.offset = topOffset;
            item.measure2(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY), 0);
            topOffset -= item.height;
            // After the subtraction, topOffset + startFrom is this item's top, so adding the
            // height gives its bottom. Once that is above the view, the item is left out of
            // lastVisible and the pass ends.
            if (topOffset + startFrom + item.height < 0) {
                ++position;
                break;
            }
            lastVisible = position;
        }

        // Bottom invisible items
        for (; position < count; position++) {
            // Only holders that already exist are continued; the first null slot ends the pass
            // because its height is unknown.
            final ItemHolder item = items.get(position);
            if (item == null) {
                break;
            }
            item.offset = topOffset;
            topOffset -= item.height;
            recycleItemAt(position);
        }

        // Layout items
        for (position = 0; position < count; position++) {
            final ItemHolder item = items.get(position);
            if (item == null || item.view == null) {
                continue;
            }
            if (item.view.getVisibility() != GONE) {
                // y is the item's bottom edge, and the view spans height pixels above it.
                final int y = startFrom + item.offset;

                item.view.layout(left, y - item.height, right, y);
            }
        }

        // Reports bottom-up slots, not adapter indices.
        final OnScrollListener listener = scrollListener.get();
        if (listener != null) {
            listener.onScroll2(this, firstVisible, lastVisible - firstVisible, getCount());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (loaderView != null) {
            // The loader gets the list's own specs; onLayout centers it.
            loaderView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (oldw != 0 && oldw != w) {
            onAdapterChanged();
        }
        if (stickToEnd) {
            int shrink = h - oldh;
            smoothScroller.adjustTarget(-shrink);
            scrollByDelta(0f, shrink);
            requestLayout();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items, touches are not consumed.
        if (items.size() == 0) {
            return false;
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Sums the heights of the lowest numberOfItems slots, building views for unmeasured ones, and
     * raises scrollOffset by that total through scrollByDelta, so its limits apply.
     */
    public void scrollPastItems(int numberOfItems) {
        int totalHeight = 0;
        final int totalItems = items.size();
        for (int itemIndex = 0; itemIndex < totalItems && itemIndex < numberOfItems; ++itemIndex) {
            final ItemHolder item = getItemHolder(itemIndex, true);
            if(item == null) {
                continue;
            }
            totalHeight += item.height;
        }
        scrollByDelta(0f, -totalHeight);
    }

    @Override
    public void removeView(View view) {
        if (view == null) {
            return;
        }
        if (view.hasFocus()) {
            InputMethodManager imm =
                    (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        view.clearFocus();
        try {
            super.removeView(view);
        } catch (IllegalArgumentException e) {
            Journal.debug("Accessibility ui error " + e.getMessage());
        }

    }

    /**
     * Null and the current adapter are ignored. The recycle bin keeps its scrap only when the new
     * view type count matches the old one.
     */
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter == newAdapter || newAdapter == null) return;
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        adapter = newAdapter;
        recycleBin.setViewTypeCount(adapter.getViewTypeCount());
        adapter.registerDataSetObserver(dataSetObserver);

        resetAdapterState();
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = new WeakReference<>(listener);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = new WeakReference<>(listener);
    }

    /**
     * Pins immediately, unlike jumpToPosition, which animates without pinning.
     */
    public void setSelection(int position) {
        scrollToPosition(position, true, true);
    }

    /**
     * Unpins and animates back to scrollOffset 0.
     */
    public void resetScrollState() {
        stickToEnd = false;
        scrollToPosition(0, false, false);
    }

    /**
     * target is the summed height of all slots below position, which is the scrollOffset that puts
     * that item's bottom at the padded bottom edge. Pinning subtracts the view height so that edge
     * lands near the top instead, clamps at 0 and ignores immediate. With 100 px items, position
     * 12 and an 800 px view, target is 1200 and the pinned offset is 400.
     */
    public void scrollToPosition(int position, boolean immediate, boolean stickToEnd) {
        int target = 0;
        final int totalItems = items.size();
        for (int itemIndex = 0; itemIndex < totalItems && itemIndex < position; ++itemIndex) {
            final ItemHolder item = getItemHolder(itemIndex, true);
            if(item == null) {
                continue;
            }
            target += item.height;
        }

        flingRunnable.stop();

        if (stickToEnd) {
            target -= getHeight();
            this.stickToEnd = true;
            endOffset = totalItems - position;
            scrollOffset = target >= 0 ? target : 0;
        } else {
            smoothScroller.scrollTo(target, immediate);
        }
        requestLayout();
    }

    /**
     * Rebuilds through onAdapterChanged, which reads the adapter, so an adapter must be set first.
     */
    public void setLoaderVisible(boolean visible) {
        loaderVisible = visible;
        onAdapterChanged();
    }

    public void jumpToPosition(int position) {
        scrollToPosition(position, false, false);
    }

    /**
     * The cached height outlives view recycling so layout can place unbuilt items; offset is the
     * non-positive distance from the layout anchor to the item's bottom.
     */
    static class ItemHolder {
        public View view = null;
        int viewType = 0;
        int height = 0;
        int offset = 0;

        /**
         * Measures only a built view; without one, the old height stays.
         */
        public void measure2(int widthMeasureSpec, int heightMeasureSpec) {
            if (view != null) {
                view.measure(widthMeasureSpec, heightMeasureSpec);
                height = view.getMeasuredHeight();
            }
        }
    }

    /**
     * Drives a Scroller on the main-thread handler every 10 ms. direction has the opposite sign of
     * the velocity, to match scrollByDelta's convention.
     */
    private class FlingRunnable implements Runnable {
        private int direction = 0;
        private Scroller scroller = null;

        public void stop() {
            if (scroller != null) {
                scroller.forceFinished(true);
            }
            direction = 0;
        }

        public boolean isFinished() {
            return (scroller == null || scroller.isFinished());
        }

        public void fling(Context ctx, float yvel) {
            if(yvel < 0) {
                direction = 1;
            } else if (yvel > 0) {
                direction = -1;
            } else {
                direction = 0;
            }

            if (scroller == null && ctx != null) {
                scroller = new Scroller(ctx);
            }

            if (scroller != null) {
                // An unbounded fling from 0: only the decaying velocity is read, never the
                // position.
                scroller.fling(0, 0, 0, (int) yvel, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
            }
        }

        @Override
        public void run() {
            // Compute the distance scrolled
            final float scale = 10;
            // run needs fling to have created the scroller, which requires a non-null context.
            if(scroller.computeScrollOffset()) {
                // Velocity is in pixels per second and a tick is 10 ms, so scale 10 / 1000 gives
                // one tick's distance: 2000 px/s moves 20 px.
                final float dy = direction * scroller.getCurrVelocity() * scale / 1000;
                scrollByDelta(0f, dy);
                if (dy != 0) {
                    setScrollState(2);
                }
            }
            // Keep scrolling until the scroller stops
            if (!scroller.isFinished()) {
                handler.postDelayed(this, 10);
            } else {
                setScrollState(0);
            }
        }
    }

    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        /**
         * Returning true makes onTouchEvent report the down as handled, so the view keeps
         * receiving the rest of the gesture.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            flingRunnable.stop();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Any drag unpins the list.
            stickToEnd = false;
            scrollByDelta(distanceX, distanceY);
            if (distanceY != 0) {
                setScrollState(1);
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            stickToEnd = false;
            // run is called once directly, so the first step happens without waiting for the
            // handler.
            flingRunnable.fling(getContext(), velocityY);
            flingRunnable.run();
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (e == null) {
                return;
            }
            final float x = e.getX();
            final float y = e.getY();
            final OnItemLongClickListener listener = longClickListener.get();
            if (listener != null) {
                final int countItems = getChildCount();
                for (int childIndex = 0; childIndex < countItems; ++childIndex) {
                    final View child = getChildAt(childIndex);
                    if (child == null
                            || !(child.getX() <= x && x < child.getRight()
                                    && child.getY() <= y && y < child.getBottom())) {
                        continue;
                    }
                    final int rawIndex = lastVisible - childIndex;
                    final int position = getCount() - rawIndex - 1;
                    final long id = adapter.getItemId(position);

                    child.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    listener.onItemLongClick(ChatMessagesList.this, child, position, id);
                    break;
                }
            }
        }
    }

    /**
     * Moves scrollOffset toward target in steps of one fiftieth of the starting distance, one step
     * per 10 ms tick. reset makes a pending tick return without moving.
     */
    private class SmoothScroller implements Runnable {
        final int stateIdle = 0;
        final int stateScrolling = 1;

        private int state = stateIdle;
        private int target = 0;
        private int step = 0;

        void reset() {
            state = stateIdle;
        }

        void scrollTo(int destination, boolean immediate) {
            final int delta = scrollOffset - destination;
            target = destination;
            // Integer division: a distance under 50 px gives step 0, so the first tick's
            // scrollByDelta reports no move and the run snaps straight to the target.
            step = (scrollOffset - target) / 50;
            if (immediate || Math.abs(step) > Math.abs(delta)) {
                reset();
                scrollByDelta(0, delta);
            } else {
                state = stateScrolling;
                handler.postDelayed(this, 10);
            }
        }

        /**
         * Retargets only an animation in flight; when idle, the caller's own scroll does the
         * shift.
         */
        void adjustTarget(int dy) {
            if (state == stateScrolling) {
                scrollTo(target + dy, false);
            }
        }

        @Override
        public void run() {
            if (state == stateIdle) {
                return;
            }
            boolean noMoreSteps = false;
            // Stops once scrollOffset reaches or passes target in the step's direction; the final
            // scrollByDelta closes any remainder exactly.
            if (scrollOffset >= target && step < 0 || scrollOffset <= target && step > 0) {
                noMoreSteps = true;
            }
            if (noMoreSteps || !scrollByDelta(0, step)) {
                reset();
                scrollByDelta(0, scrollOffset - target);
            } else {
                handler.postDelayed(this, 10);
            }

        }
    }

    /**
     * Per-view-type stacks of detached views handed back to the adapter for reuse; getScrap
     * returns the most recent one or null. viewType must be below the configured count. Changing
     * the count drops all stored views.
     */
    static class RecycleBin {

        private Vector<View>[] scrapViews = null;

        RecycleBin(int viewTypeCount) {
            setViewTypeCount(viewTypeCount);
        }

        void addScrap(View view, int viewType) {
            scrapViews[viewType].add(view);
        }

        View getScrap(int viewType) {
            final Vector<View> scrapVector = scrapViews[viewType];
            final int size = scrapVector.size();
            if (size == 0) {
                return null;
            }
            return scrapVector.remove(size - 1);
        }

        void setViewTypeCount(int viewTypeCount) {
            if (scrapViews != null && scrapViews.length == viewTypeCount) return;
            scrapViews = new Vector[viewTypeCount];
            for (int i = 0; i < viewTypeCount; i++) {
                scrapViews[i] = new Vector<>();
            }
        }
    }
}
