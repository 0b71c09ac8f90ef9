/*
 * Static setters that assign a ChartsSource to ChartsFragment's orderLauncher field and a
 * PageController to its navigator field.
 */
package net.syronix.metatrader4.ui.charts;

import unnamed.ChartsSource;
import unnamed.PageController;

public final class ChartsFragmentInjector {
  public static void injectChartsSource(ChartsFragment chartsFragment, ChartsSource chartsSource) {
    chartsFragment.orderLauncher = chartsSource;
  }

  public static void injectPageController(ChartsFragment chartsFragment, PageController pageController) {
    chartsFragment.navigator = pageController;
  }
}
