package unnamed;

import net.syronix.metatrader4.R;

/**
 * The main sections of the app: the pages of the bottom bar, of the drawer and of the tablet side menu. One of them
 * is the start page; opening one collapses the back stack below it and shows the drawer icon instead of back.
 */
public final class TopLevelDestinations {

    private TopLevelDestinations() {
    }

    /**
     * Ids not listed here return false, so a page added to the bottom bar, drawer or side menu
     * needs its id here too. The phone and tablet pages have separate ids and are listed
     * separately.
     */
    public static boolean isTopLevel(int destinationId) {
        return destinationId == R.id.nav_quotes
                || destinationId == R.id.nav_chart
                || destinationId == R.id.nav_trade
                || destinationId == R.id.nav_history
                || destinationId == R.id.nav_news
                || destinationId == R.id.nav_mailbox
                || destinationId == R.id.nav_journal
                || destinationId == R.id.nav_chat_dialogs_mt5
                || destinationId == R.id.nav_tablet_quotes
                || destinationId == R.id.nav_tablet_accounts
                || destinationId == R.id.nav_tablet_news
                || destinationId == R.id.nav_tablet_mailbox;
    }
}
