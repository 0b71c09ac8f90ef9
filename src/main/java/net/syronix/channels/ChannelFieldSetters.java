package net.syronix.channels;

import unnamed.AuthStatus;
import unnamed.MenuHandler;

/**
 * Static setters for the two injected fields of BaseMenuFragment.
 */
public final class ChannelFieldSetters {
    public static void setOrientationLock(BaseMenuFragment instance, AuthStatus orientationLock) {
        instance.orientationLock = orientationLock;
    }

    public static void setMenuHandler(BaseMenuFragment instance, MenuHandler menuHandler) {
        instance.menuHandler = menuHandler;
    }
}
