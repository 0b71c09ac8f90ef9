/*
 * Sets the edit fragment's navigator field to the supplied PageController during injection.
 */
package net.syronix.metatrader4.ui.selected;

import unnamed.PageController;

public final class SelectedEditFragmentInjector {
  public static void injectPageController(SelectedEditFragment selectedEditFragment,
      PageController orderLauncher) {
    selectedEditFragment.navigator = orderLauncher;
  }
}
