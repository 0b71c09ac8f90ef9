package unnamed;

import net.syronix.channels.adapters.CustomViewPager;

/**
 * Default page-change handlers of {@link CustomViewPager.PageListener}: they ignore the event.
 */
public final class ViewPagerHelper {

    private ViewPagerHelper() {
    }

    /**
     * Empty bodies: a listener that delegates here ignores the event.
     */
    public static void onPageScrolled(CustomViewPager.PageListener listener, int position, float positionOffset,
                                      int positionOffsetPixels) {
    }

    public static void onPageSelected(CustomViewPager.PageListener listener, int position) {
    }
}
