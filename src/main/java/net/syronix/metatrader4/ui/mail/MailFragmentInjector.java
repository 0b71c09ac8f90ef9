/*
 * Sets the given PageController as a MailFragment's navController field, with no checks or other
 * effects.
 */
package net.syronix.metatrader4.ui.mail;

import unnamed.PageController;

public final class MailFragmentInjector {
  public static void injectPageController(MailFragment fragment, PageController navigator) {
    fragment.navController = navigator;
  }
}
