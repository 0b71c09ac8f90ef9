package net.syronix.channels;

import unnamed.AuthStatus;
import unnamed.MenuHelperFactory;

public final class ChatBaseDialogInjector {
  public static void injectUpdateDialogHelper(MenuFragmentBase component, MenuHelperFactory field) {
    component.menuHelperFactory = field;
  }

  public static void injectBundleHelper(MenuFragmentBase component, AuthStatus field) {
    component.featureGate = field;
  }
}
