package net.syronix.channels;

import unnamed.AuthStatus;
import unnamed.PopupPresenter;

/**
 * Static setters for the two injected fields of BaseMenuFragment.
 */
public final class ChatBaseFragmentInjector {
    public static void injectBundleHelper(BaseMenuFragment instance, AuthStatus orientationLock) {
        instance.orientationLock = orientationLock;
    }

    public static void injectUpdateObserver(BaseMenuFragment instance, PopupPresenter menuHandler) {
        instance.menuHandler = menuHandler;
    }
}
