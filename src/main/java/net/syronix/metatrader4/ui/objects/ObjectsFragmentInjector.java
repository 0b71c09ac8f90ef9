/*
 * Assigns a supplied PageController to the navigator field of an ObjectsFragment for navigation.
 */
package net.syronix.metatrader4.ui.objects;

import unnamed.PageController;

public final class ObjectsFragmentInjector {
  public static void injectPageController(ObjectsFragment instance,
                                   PageController navigator) {
    instance.navigator = navigator;
  }
}
