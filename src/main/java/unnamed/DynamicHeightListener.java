/*
 * Forwards page scroll and selection events to ViewPagerHelper, passing itself, and scroll-state
 * changes to CustomViewPager.requestRelayout for the pager it was built with.
 */
package unnamed;

import net.syronix.channels.adapters.CustomViewPager;

/**
 * Слушатель страниц, передающий смену состояния прокрутки в CustomViewPager
 */
public final class DynamicHeightListener implements CustomViewPager.PageListener {
    /**
     * Fixed at construction and passed to requestRelayout on each scroll-state change.
     */
    public final CustomViewPager viewPager;
    public DynamicHeightListener(CustomViewPager viewPager) {
        this.viewPager = viewPager;
    }
    @Override
    public void onPageScrolled(int i, float f, int i2) {
        ViewPagerHelper.onPageScrolled(this, i, f, i2);
    }
    @Override
    public void onPageSelected(int i) {
        ViewPagerHelper.onPageSelected(this, i);
    }
    @Override
    public final void onPageScrollStateChanged(int i) {
        CustomViewPager.requestRelayout(this.viewPager, i);
    }
}
