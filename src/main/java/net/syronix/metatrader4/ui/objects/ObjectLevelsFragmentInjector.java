/*
 * Sets the navigator field of an ObjectLevelsFragment to a supplied PageController, its navigation
 * dependency.
 */
package net.syronix.metatrader4.ui.objects;

import unnamed.PageController;

public final class ObjectLevelsFragmentInjector {
  public static void injectPageController(ObjectLevelsFragment instance,
                                   PageController navigator) {
    instance.navigator = navigator;
  }
}
