package net.syronix.metatrader4.ui.mail;

import android.os.Bundle;
import android.view.View;

import java.util.UUID;

import net.syronix.metatrader4.R;

import unnamed.NavConfig;
import unnamed.NavigationController;
import unnamed.BaseNavFragment;

/**
 * Tablet host for the mailbox section; it opens the tablet mailbox screen once its view exists.
 */
public final class TabletMailboxFragment extends BaseNavFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Navigation is skipped when no controller is attached, so the view then stays without a
        // screen.
        NavigationController navigationController = this.navController;
        if (navigationController != null) {
            navigationController.navigate(R.id.nav_tablet_mailbox);
        }
    }

    @Override
    public NavConfig getNavConfig() {
        return new NavConfig(R.navigation.mailbox, R.id.nav_mailbox, R.id.nav_stub, (byte) 2);
    }

    @Override
    public UUID getFragmentUuid() {
        // The UUID is a fixed literal, so every call returns an equal value.
        return UUID.fromString("EEBBE1C8-F50C-4655-8747-E974DA099E94");
    }

    @Override
    public void onNavItemSelected(int id) {
        // Only the tablet mailbox item notifies the listener; other ids, or a null listener, do
        // nothing.
        if (id == R.id.nav_tablet_mailbox && navListener != null) {
            navListener.onSelected();
        }
    }
}
