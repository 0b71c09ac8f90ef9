/*
 * Stores a supplied PageController in the navigator field of an ObjectAddFragment, giving it its
 * navigation dependency.
 */
package net.syronix.metatrader4.ui.objects;

import unnamed.PageController;

public final class ObjectAddFragmentInjector {
  public static void injectPageController(ObjectAddFragment instance,
                                   PageController navigator) {
    instance.navigator = navigator;
  }
}
