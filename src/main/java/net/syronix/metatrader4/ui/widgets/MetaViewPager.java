package net.syronix.metatrader4.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import net.syronix.metatrader4.ui.support.SupportedFragmentedActivity;

/**
 * ViewPager that swallows runtime exceptions thrown while handling touch events.
 */
public class MetaViewPager extends ViewPager {
    /**
     * Fifty density units at the bottom of the pager form an edge zone for swipes.
     */
    private final int edgeSize = (int) (50.0f * Resources.getSystem().getDisplayMetrics().density);
    private final boolean isTablet;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean retVal = false;
        /* sometimes we get exception here */
        try {
            /* not an initial touch, or the touch is inside the bottom edge zone */
            if ((ev.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_DOWN || !(ev.getRawY() < (getMeasuredHeight() - edgeSize)) || isTablet) {
                retVal = super.onInterceptTouchEvent(ev);
            }
        } catch (RuntimeException ex) {}
        return retVal;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean retVal = false;
        /* sometimes we get exception here */
        try {
            retVal = super.onTouchEvent(ev);
        } catch(RuntimeException ex) {}
        return retVal;
    }

    public MetaViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        isTablet = SupportedFragmentedActivity.shouldUseEmulatedActionBar(context);
    }
}
