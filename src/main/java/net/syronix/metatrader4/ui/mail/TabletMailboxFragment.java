/*
 * Tablet mailbox screen: once the base class has built the view, it marks the mailbox entry in the
 * menu. It also hands the base class the mailbox navigation graph and a fixed UUID, and refreshes
 * the guide helper when that entry is chosen.
 */
package net.syronix.metatrader4.ui.mail;

import android.os.Bundle;
import android.view.View;

import java.util.UUID;

import net.syronix.metatrader4.R;

import unnamed.NavConfig;
import unnamed.MenuListHelper;
import unnamed.BaseTabletFragment;

public final class TabletMailboxFragment extends BaseTabletFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MenuListHelper navigationController = this.menuHelper;
        // The inherited menu helper can be null at this point, so the selection is skipped rather
        // than throwing.
        if (navigationController != null) {
            navigationController.selectItem(R.id.nav_tablet_mailbox);
        }
    }

    @Override
    public NavConfig getNavConfig() {
        return new NavConfig(R.navigation.mailbox, R.id.nav_mailbox, R.id.nav_stub, (byte) 2);
    }

    @Override
    public UUID getFragmentUuid() {
        // Parsed from a constant, so every call returns an equal UUID.
        return UUID.fromString("EEBBE1C8-F50C-4655-8747-E974DA099E94");
    }

    @Override
    public void onMenuItemSelected(int id) {
        // Only the mailbox entry triggers a refresh, and nothing happens while the guide helper is
        // null.
        if (id == R.id.nav_tablet_mailbox && guideHelper != null) {
            guideHelper.refresh();
        }
    }
}
