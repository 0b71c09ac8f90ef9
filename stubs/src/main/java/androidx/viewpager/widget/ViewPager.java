// Stands in for androidx.viewpager.widget.ViewPager (AndroidX viewpager), on the platform ViewGroup.
package androidx.viewpager.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its adapter's pages side by side, one page wide each, and scrolls between them on a
 * horizontal drag or setCurrentItem. Pages further than the offscreen limit from the current one
 * are given back to the adapter.
 */
public class ViewPager extends android.view.ViewGroup {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private static final int MAX_SETTLE_DURATION = 600;

    /** Quintic ease-out used for settling. */
    private static final Interpolator sInterpolator = t -> {
        t -= 1.0f;
        return t * t * t * t * t + 1.0f;
    };

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private static final class ItemInfo {
        Object object;
        int position;
    }

    private final List<ItemInfo> items = new ArrayList<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private final int minFlingVelocity;
    private Scroller mScroller;
    private PagerAdapter adapter;
    private DataSetObserver observer;
    private int curItem;
    private int offscreenPageLimit = 1;
    private int scrollState = SCROLL_STATE_IDLE;
    private float lastMotionX;
    private float initialMotionX;
    private float initialMotionY;
    private boolean beingDragged;
    private VelocityTracker velocityTracker;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context, sInterpolator);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledPagingTouchSlop();
        minFlingVelocity = (int) (400 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
            for (ItemInfo ii : items) {
                this.adapter.destroyItem(this, ii.position, ii.object);
            }
            items.clear();
            removeAllViews();
            scrollTo(0, 0);
        }
        this.adapter = adapter;
        curItem = 0;
        if (adapter != null) {
            if (observer == null) {
                observer = new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        dataSetChanged();
                    }
                };
            }
            adapter.registerDataSetObserver(observer);
            populate();
        }
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return curItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != curItem;
        curItem = item;
        populate();
        int destX = getClientWidth() * item;
        if (smoothScroll && getWidth() > 0 && destX != getScrollX()) {
            int dx = destX - getScrollX();
            mScroller.abortAnimation();
            setScrollState(SCROLL_STATE_SETTLING);
            int duration = Math.min(MAX_SETTLE_DURATION, (int) ((Math.abs(dx) / (float) getClientWidth() + 1) * 100));
            mScroller.startScroll(getScrollX(), 0, dx, 0, duration);
            postOnAnimation(this::stepScroll);
        } else {
            mScroller.abortAnimation();
            scrollTo(destX, 0);
            pageScrolled();
            setScrollState(SCROLL_STATE_IDLE);
        }
        if (changed) {
            for (OnPageChangeListener l : new ArrayList<>(listeners)) {
                l.onPageSelected(item);
            }
        }
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenPageLimit = Math.max(1, limit);
        populate();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        listeners.remove(listener);
    }

    private int getClientWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void setScrollState(int state) {
        if (scrollState == state) {
            return;
        }
        scrollState = state;
        for (OnPageChangeListener l : new ArrayList<>(listeners)) {
            l.onPageScrollStateChanged(state);
        }
    }

    private void stepScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            pageScrolled();
        }
        if (!mScroller.isFinished()) {
            postOnAnimation(this::stepScroll);
        } else if (scrollState == SCROLL_STATE_SETTLING) {
            scrollTo(getClientWidth() * curItem, 0);
            pageScrolled();
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    private void pageScrolled() {
        int width = getClientWidth();
        if (width <= 0) {
            return;
        }
        int position = getScrollX() / width;
        int offsetPixels = getScrollX() - position * width;
        float offset = offsetPixels / (float) width;
        for (OnPageChangeListener l : new ArrayList<>(listeners)) {
            l.onPageScrolled(position, offset, offsetPixels);
        }
    }

    /**
     * Each page is destroyed and built again here, unlike AndroidX ViewPager, which asks
     * adapter.getItemPosition for each page and keeps or moves every page that does not answer
     * POSITION_NONE.
     */
    private void dataSetChanged() {
        for (ItemInfo ii : items) {
            adapter.destroyItem(this, ii.position, ii.object);
        }
        items.clear();
        curItem = Math.max(0, Math.min(curItem, adapter.getCount() - 1));
        populate();
        requestLayout();
    }

    /**
     * AndroidX ViewPager brackets this work with adapter.startUpdate and finishUpdate and calls
     * setPrimaryItem for the current page. This stub calls none of the three, so an adapter that
     * relies on them never receives those calls.
     */
    private void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        int start = Math.max(0, curItem - offscreenPageLimit);
        int end = Math.min(count - 1, curItem + offscreenPageLimit);
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo ii = items.get(i);
            if (ii.position < start || ii.position > end) {
                items.remove(i);
                adapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int pos = start; pos <= end; pos++) {
            if (infoForPosition(pos) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = pos;
                ii.object = adapter.instantiateItem(this, pos);
                items.add(ii);
            }
        }
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : items) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : items) {
            if (adapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int childHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, childWidth), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(widthSpec, heightSpec);
            }
            ItemInfo ii = adapter == null ? null : infoForChild(child);
            if (ii != null) {
                ((LayoutParams) child.getLayoutParams()).position = ii.position;
            }
        }
    }

    /** A page's layout params: the adapter position that it shows. */
    public static class LayoutParams extends android.view.ViewGroup.LayoutParams {
        /**
         * isDecor is never read. AndroidX ViewPager lays decor children along an edge by their
         * gravity, while this stub's onLayout skips any child that is not a page.
         */
        public boolean isDecor;
        int position;

        public LayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
        }
    }

    @Override
    protected android.view.ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    @Override
    protected android.view.ViewGroup.LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams params) {
        return new LayoutParams();
    }

    @Override
    public android.view.ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // The attributes are ignored here, unlike AndroidX ViewPager, which reads layout_gravity
        // from them.
        return new LayoutParams();
    }

    @Override
    protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams params) {
        return params instanceof LayoutParams;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            mScroller.abortAnimation();
            scrollTo((w - getPaddingLeft() - getPaddingRight()) * curItem, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getClientWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE || adapter == null) {
                continue;
            }
            ItemInfo ii = infoForChild(child);
            if (ii == null) {
                continue;
            }
            // Each page is one client width wide here. AndroidX ViewPager instead sizes each page
            // by adapter.getPageWidth and adds the page margin between pages.
            int left = getPaddingLeft() + width * ii.position;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotionX = lastMotionX = ev.getX();
                initialMotionY = ev.getY();
                beingDragged = scrollState == SCROLL_STATE_SETTLING;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - initialMotionX);
                float dy = Math.abs(ev.getY() - initialMotionY);
                if (dx > touchSlop && dx * 0.5f > dy) {
                    beingDragged = true;
                    lastMotionX = ev.getX();
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        // Only the event's first pointer is followed. AndroidX ViewPager tracks the active pointer
        // id across ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.abortAnimation();
                initialMotionX = lastMotionX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE: {
                if (!beingDragged && Math.abs(ev.getX() - initialMotionX) > touchSlop) {
                    beingDragged = true;
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                if (beingDragged) {
                    float max = getClientWidth() * (adapter.getCount() - 1);
                    float x = Math.max(0, Math.min(max, getScrollX() + lastMotionX - ev.getX()));
                    lastMotionX = ev.getX();
                    scrollTo((int) x, 0);
                    pageScrolled();
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (beingDragged) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    int width = Math.max(1, getClientWidth());
                    int position = getScrollX() / width;
                    float offset = (getScrollX() - position * width) / (float) width;
                    int target;
                    // Before a fast release counts as a fling, AndroidX ViewPager also requires a
                    // drag longer than its fling distance. Without a fling it rounds at 0.4 or 0.6
                    // of a page, depending on direction, rather than at 0.5 as done here.
                    if (Math.abs(velocity) > minFlingVelocity) {
                        target = velocity > 0 ? position : position + 1;
                    } else {
                        target = offset > 0.5f ? position + 1 : position;
                    }
                    setCurrentItem(target, true);
                    if (target == curItem && getScrollX() == width * curItem) {
                        setScrollState(SCROLL_STATE_IDLE);
                    }
                }
                endDrag();
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    setCurrentItem(curItem, true);
                }
                endDrag();
                return true;
            default:
                return true;
        }
    }

    private void endDrag() {
        beingDragged = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
