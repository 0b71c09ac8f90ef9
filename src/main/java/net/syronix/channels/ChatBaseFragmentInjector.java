/*
 * Static setters that fill the tabletLayout and popupPresenter fields of BaseMenuFragment, each
 * storing its argument as given and replacing any earlier value.
 */
package net.syronix.channels;

import unnamed.TabletLayoutStatus;
import unnamed.PopupPresenter;

public final class ChatBaseFragmentInjector {
    public static void injectBundleHelper(BaseMenuFragment instance, TabletLayoutStatus tabletLayout) {
        instance.tabletLayout = tabletLayout;
    }

    public static void injectUpdateObserver(BaseMenuFragment instance, PopupPresenter popupPresenter) {
        instance.popupPresenter = popupPresenter;
    }
}
