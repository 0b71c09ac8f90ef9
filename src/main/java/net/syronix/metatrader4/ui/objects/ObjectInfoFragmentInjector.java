/*
 * Assigns a supplied PageController to the router field of an ObjectInfoFragment so it can
 * navigate.
 */
package net.syronix.metatrader4.ui.objects;

import unnamed.PageController;

public final class ObjectInfoFragmentInjector {
  public static void injectPageController(ObjectInfoFragment instance,
                                   PageController navigator) {
    instance.router = navigator;
  }
}
