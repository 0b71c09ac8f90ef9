/*
 * Sets up the tablet accounts screen, whose left menu and right pane come from the base fragment.
 * Once the view exists it marks the accounts item in the menu and asks the router to show the
 * account details page in the right pane. It also supplies the navigation graph setup and a fixed
 * UUID identity, and refreshes the left guide when the accounts menu item is picked again.
 */
package net.syronix.metatrader4.ui.accounts;

import android.os.Bundle;
import android.view.View;

import java.util.UUID;

import unnamed.BaseTabletFragment;

import unnamed.LeftGuideHelper;
import unnamed.MenuListHelper;
import unnamed.NavConfig;
import unnamed.PageController;


public final class TabletAccountsFragment extends BaseTabletFragment {
    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        // Dereferences the view so that a null view fails at once with a NullPointerException.
        view.getClass();
        super.onViewCreated(view, bundle);
        // The menu helper can be null, and then no item is marked.
        MenuListHelper helper = this.menuHelper;
        if (helper != null) {
            helper.selectItem(net.syronix.metatrader4.R.id.nav_tablet_accounts);
        }
        PageController router = this.router;
        // The router must be set before the view is created; otherwise an uninitialized-property
        // exception is thrown and the throw after it is never reached.
        if (router == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("router");
            throw null;
        }
        router.requestPage(net.syronix.metatrader4.R.id.content_right,
                net.syronix.metatrader4.R.id.nav_account_details, null, null);
    }

    @Override
    public final NavConfig getNavConfig() {
        return new NavConfig(
                net.syronix.metatrader4.R.navigation.accounts,
                net.syronix.metatrader4.R.id.nav_accounts,
                net.syronix.metatrader4.R.id.nav_account_details,
                (byte) 2
        );
    }

    @Override
    public final UUID getFragmentUuid() {
        // A constant UUID gives every instance of this screen the same identity.
        UUID uuid = UUID.fromString("03C398C1-BF76-427E-B93D-6BB1534898A7");
        uuid.getClass();
        return uuid;
    }

    @Override
    public final void onMenuItemSelected(int itemId) {
        // Only a reselection of the tablet accounts item refreshes the guide; every other item is
        // ignored.
        if (itemId == net.syronix.metatrader4.R.id.nav_tablet_accounts) {
            LeftGuideHelper helper = this.guideHelper;
            if (helper != null) {
                helper.refresh();
            }
        }
    }
}
