/*
 * Tablet news screen: once the base class has built the view, it marks the news entry in the menu.
 * It also hands the base class the news navigation graph and its own fixed UUID, and refreshes the
 * guide helper when that entry is chosen.
 */
package net.syronix.metatrader4.ui.news;

import android.os.Bundle;
import android.view.View;

import java.util.UUID;

import net.syronix.metatrader4.R;

import unnamed.NavConfig;
import unnamed.MenuListHelper;
import unnamed.BaseTabletFragment;

public final class TabletNewsFragment extends BaseTabletFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MenuListHelper navigationController = this.menuHelper;
        // Selection is skipped when the inherited menu helper is null.
        if (navigationController != null) {
            navigationController.selectItem(R.id.nav_tablet_news);
        }
    }

    @Override
    public NavConfig getNavConfig() {
        return new NavConfig(R.navigation.news, R.id.nav_news, R.id.nav_stub, (byte) 2);
    }

    @Override
    public UUID getFragmentUuid() {
        // A constant string gives an equal UUID on every call, distinct from the mailbox screen's.
        return UUID.fromString("BCF5C19A-4EEC-40F8-BE82-64562CAF0B43");
    }

    @Override
    public void onMenuItemSelected(int id) {
        // Other menu ids are ignored here.
        if (id == R.id.nav_tablet_news && guideHelper != null) {
            guideHelper.refresh();
        }
    }
}
