/*
 * Injection hook that stores a PageController in a ToolbarFragment's presenter field.
 */
package net.syronix.metatrader4.ui.common;

import unnamed.PageController;

public final class ToolbarFragmentInjector
{
    public static void injectPageController(final ToolbarFragment toolbarFragment, final PageController presenter) {
        toolbarFragment.presenter = presenter;
    }
}
