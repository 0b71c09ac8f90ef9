/*
 * Writes a PageController into SendMailFragment's navigator field; sendMail uses it after a
 * successful send.
 */
package net.syronix.metatrader4.ui.mail;

import unnamed.PageController;

public final class SendMailFragmentInjector {
  public static void injectPageController(SendMailFragment fragment, PageController navigator) {
    fragment.navigator = navigator;
  }
}
