/*
 * Stores a PageController in a MailListFragment's navigator field by direct assignment, nothing
 * else.
 */
package net.syronix.metatrader4.ui.mail;

import unnamed.PageController;

public final class MailListFragmentInjector {
  public static void injectPageController(MailListFragment fragment, PageController navigator) {
    fragment.navigator = navigator;
  }
}
