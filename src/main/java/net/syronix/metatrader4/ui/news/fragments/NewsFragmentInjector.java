/*
 * Assigns the supplied page controller to a NewsFragment's navigator field.
 */
package net.syronix.metatrader4.ui.news.fragments;

import unnamed.PageController;

public final class NewsFragmentInjector {
  public static void injectPageController(NewsFragment instance,
      PageController navigationController) {
    instance.navigator = navigationController;
  }
}
