/*
 * Static setters for the two fields of MenuFragmentBase, the type that BaseFragment.injectIfNeeded
 * hands to injectChatBaseDialog; each only assigns its argument.
 */
package net.syronix.channels;

import unnamed.TabletLayoutStatus;
import unnamed.MenuCallbackFactory;

public final class ChatBaseDialogInjector {
  public static void injectUpdateDialogHelper(MenuFragmentBase component, MenuCallbackFactory field) {
    component.menuHelperFactory = field;
  }

  public static void injectBundleHelper(MenuFragmentBase component, TabletLayoutStatus field) {
    component.tabletLayout = field;
  }
}
