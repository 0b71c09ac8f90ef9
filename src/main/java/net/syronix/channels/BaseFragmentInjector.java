package net.syronix.channels;

import unnamed.AuthStatus;
import unnamed.MenuHelperFactory;

public final class BaseFragmentInjector {
  public static void injectMenuHelperFactory(MenuFragmentBase component, MenuHelperFactory field) {
    component.menuHelperFactory = field;
  }

  public static void injectFeatureGate(MenuFragmentBase component, AuthStatus field) {
    component.featureGate = field;
  }
}
