package net.syronix.metatrader4.ui.common;

import unnamed.PopupPresenter;

public final class ActionBarFragmentInjector
{
    public static void injectPresenter(final ActionBarFragment actionBarFragment, final PopupPresenter presenter) {
        // Field injection for the presenter; it has to run before onCreate passes the presenter to the
        // toolbar host.
        actionBarFragment.presenter = presenter;
    }
}
