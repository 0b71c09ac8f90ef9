/*
 * Assigns injected dependencies straight into SelectedFragment fields: the ChartsSource goes into
 * orderLauncher and the PageController into navigator.
 */
package net.syronix.metatrader4.ui.selected;

import unnamed.PageController;
import unnamed.ChartsSource;

public final class SelectedFragmentInjector {
  public static void injectChartsSource(SelectedFragment selectedFragment,
      ChartsSource editNavigator) {
    selectedFragment.orderLauncher = editNavigator;
  }

  public static void injectPageController(SelectedFragment selectedFragment,
      PageController terminalFinder) {
    selectedFragment.navigator = terminalFinder;
  }
}
