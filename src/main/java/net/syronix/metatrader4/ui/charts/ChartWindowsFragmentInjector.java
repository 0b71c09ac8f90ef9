/*
 * Static setter that stores a PageController in ChartWindowsFragment's windowsListener, which
 * deleteIndicator later notifies.
 */
package net.syronix.metatrader4.ui.charts;

import unnamed.PageController;

public final class ChartWindowsFragmentInjector {
  public static void injectPageController(ChartWindowsFragment chartWindowsFragment, PageController pageController) {
    chartWindowsFragment.windowsListener = pageController;
  }
}
