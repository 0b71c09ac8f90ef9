/*
 * Puts the supplied page controller into a NewsListFragment's navigationController field, which
 * the fragment uses for navigation.
 */
package net.syronix.metatrader4.ui.news.fragments;

import unnamed.PageController;

public final class NewsListFragmentInjector {
  public static void injectPageController(NewsListFragment instance,
      PageController navigationController) {
    instance.navigationController = navigationController;
  }
}
