/*
 * A ViewPager subclass that can block swiping and can size itself to the current page or to the
 * tallest page. It can also stretch or fix how long a page change animates. The constructor uses
 * reflection to replace ViewPager's private scroller with a DurationScroller. It also registers a
 * listener that resets the duration settings on each page selection and, when autoAdvance is set,
 * completes a partial drag to the neighbouring page. onMeasure sets canScroll from the children's
 * total width, and both touch handlers read it, so a change in content width affects swiping only
 * after a layout pass.
 */
package net.syronix.channels.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

import unnamed.DynamicHeightListener;

public class CustomViewPager extends ViewPager {
    public interface PageListener extends ViewPager.OnPageChangeListener {
    }

    private boolean swipeEnabled = true;
    private boolean canScroll = true;
    private boolean smoothScroll = true;
    private boolean dynamicHeight;
    private boolean expandToMaxChildHeight = false;
    private SparseIntArray childHeights = new SparseIntArray();
    private ViewPager.OnPageChangeListener dynamicHeightListener;
    private DurationScroller scroller = null;
    private int hrzOffset;

    private boolean autoAdvance = false;
    /**
     * Set when the listener starts an automatic page jump and cleared when scrolling goes idle, so
     * each settling scroll triggers at most one jump.
     */
    private volatile boolean advancing = false;

    /**
     * Requests a new layout so that onMeasure can again pick its height from the page at the
     * current item.
     */
    public static void requestRelayout(CustomViewPager pager,
                                       int currentItem) {
        pager.relayout(currentItem);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    private void relayout(int index) {
        requestLayout();
    }

    /**
     * Override the Scroller instance with our own class so we can change the
     * duration
     */
    private void initScroller() {
        try {
            // Reads ViewPager's private mScroller instance field and its static sInterpolator,
            // which is why get(null) is used, so the new scroller animates with the same curve. If
            // any step throws, the exception is printed and the listener below is still added.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            this.scroller = new DurationScroller(getContext(), (Interpolator) interpolator.get(null));
            scroller.set(this, this.scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                setScrollDurationFactor(1.0);
                setScrollDuration(null);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                if (!autoAdvance || advancing) {
                    return;
                }

                // If currentItem is 2, a drag toward page 3 reports position 2, and an offset
                // above 0.20 jumps to 3. A drag back reports position 1 with the offset falling
                // from 1, so an offset below 0.7, meaning more than 30% dragged, jumps to 1.
                if (position == getCurrentItem() && positionOffset > 0.20) {
                    advancing = true;
                    setCurrentItem(getCurrentItem() + 1, true);
                } else if (position == getCurrentItem() - 1 && positionOffset < 0.7) {
                    advancing = true;
                    setCurrentItem(getCurrentItem() - 1, true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    advancing = false;
                }
            }
        });
    }

    /**
     * Set a fixed scroll duration, or null to use the scaled default duration
     */
    private void setScrollDuration(Integer duration) {
        if (this.scroller != null) {
            this.scroller.setScrollDuration2(duration);
        }
    }

    private void setScrollDurationFactor(double scrollFactor) {
        if (this.scroller != null) {
            this.scroller.setScrollDurationFactor2(scrollFactor);
        }
    }

    public int getHrzOffset() {
        return hrzOffset;
    }

    /**
     * Adapter position of a page child, read from its layout params; falls back to the child index
     */
    private static int childPosition(View child, int index) {
        ViewPager.LayoutParams lp = (ViewPager.LayoutParams) child.getLayoutParams();
        // Decor views return -1 so they can never match an adapter item.
        if (lp.isDecor) {
            return -1;
        }
        try {
            // Reads the page's adapter position reflectively. On any failure the child index is
            // used instead.
            Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            return position.getInt(lp);
        } catch (Exception e) {
            return index;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        // Short-circuiting means the superclass never sees the event while swiping is disabled or
        // the content fits.
        return swipeEnabled && canScroll && super.onInterceptTouchEvent(arg0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dynamicHeight) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int w = getMeasuredWidth();

            int h = getMeasuredHeight();

            int pos = getCurrentItem();
            int width = w - (getPaddingLeft() + getPaddingRight());
            int childWidth = 0;
            int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            // An unspecified height lets each page report its natural height, while the width is
            // pinned to the pager's inner width.
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthSpec, heightSpec);
                childWidth += child.getMeasuredWidth();
                // For example, a current page measuring 200 with 8 px top and bottom padding gives
                // a height of 216.
                if (childPosition(child, i) == pos)
                    h = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            }

            // Three pages 300 wide in a 300-wide pager sum to 900, so swiping is allowed. A single
            // page of 300 fits, so swiping is blocked.
            this.canScroll = w < childWidth;

            setMeasuredDimension(w, h);
            return;
        } else if (expandToMaxChildHeight) {
            // Raising the offscreen limit to the page count keeps every page attached, so all of
            // them take part in the max-height pass.
            setOffscreenPageLimit(Math.max(getAdapter() != null ? getAdapter().getCount() : 0, getChildCount()));
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = 0;
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                // A height spec of 0 is UNSPECIFIED with size 0, so each child reports its full
                // height within its current width.
                view.measure(MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), MeasureSpec.AT_MOST), 0);
                int h = view.getMeasuredHeight();
                childHeights.put(i, h);
                height = h > height ? h : height;
                width += view.getMeasuredWidth();
            }
            this.canScroll = getMeasuredWidth() < width;
            // The tallest child's height becomes an exact spec for the final superclass measure.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Exceptions thrown by the superclass while handling touches are printed and the event
            // is reported as not consumed.
            return swipeEnabled
                    && canScroll
                    && super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, smoothScroll);
        // Reset to true, so any non-smooth request applies to one call only.
        smoothScroll = true;
    }

    public void setDynamicHeight(boolean dynamicHeight) {
        // The early return prevents registering a second DynamicHeightListener when the mode is
        // already on.
        if (this.dynamicHeight == dynamicHeight) {
            return;
        }
        this.dynamicHeight = dynamicHeight;
        if (dynamicHeight) {
            // Keeps up to 100 pages alive so neighbouring pages are already measured when they are
            // selected.
            setOffscreenPageLimit(100);
            dynamicHeightListener = new DynamicHeightListener(this);
            addOnPageChangeListener(dynamicHeightListener);
        } else {
            setOffscreenPageLimit(1);
            if (dynamicHeightListener != null) {
                removeOnPageChangeListener(dynamicHeightListener);
            }
        }
    }

    public void setExpandToMaxChildHeight(boolean expandToMaxChildHeight) {
        this.expandToMaxChildHeight = expandToMaxChildHeight;
    }

    /**
     * Enables or disables swiping between pages
     */
    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    /**
     * Allows the scroll duration to be changed
     */
    public static class DurationScroller extends Scroller {
        private double durationFactor = 1.0;
        private Integer scrollDuration;

        public DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setScrollDuration2(Integer scrollDuration) {
            this.scrollDuration = scrollDuration;
        }

        public void setScrollDurationFactor2(double durationFactor) {
            this.durationFactor = durationFactor;
        }

        @Override
        public void startScroll(int x, int y, int dx, int dy, int duration) {
            // A fixed duration wins. Otherwise the default is scaled, so a default of 250 ms with
            // factor 2.0 becomes 500 ms. The int cast truncates the result.
            super.startScroll(x, y, dx, dy, scrollDuration != null
                    ? scrollDuration
                    : (int) (duration * durationFactor));
        }
    }
}
