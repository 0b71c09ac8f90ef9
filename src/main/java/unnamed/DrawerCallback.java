package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.types.AccountRecord;

/**
 * The account header of the phone drawer (R.id.drawer_header inside R.id.drawer, above the item
 * list): it shows the connected account, or an invitation to open the accounts, and opens the
 * accounts screen when tapped.
 */
public abstract class DrawerCallback {
    private TextView title;
    private TextView subtitle;

    /** Called when the header is tapped. */
    public abstract void openAccounts();

    /**
     * The list argument is not used. Without R.id.drawer or R.id.drawer_header this returns early,
     * title stays null, and every later refresh does nothing.
     */
    public void attach(Activity activity, ListView list) {
        View drawer = activity.findViewById(R.id.drawer);
        View header = drawer == null ? null : drawer.findViewById(R.id.drawer_header);
        if (header == null) {
            return;
        }
        title = header.findViewById(R.id.header_title);
        subtitle = header.findViewById(R.id.header_subtitle);
        header.setOnClickListener(v -> openAccounts());
        refresh();
    }

    /** Shows the connected account: its name, then login and server. */
    public void refresh() {
        if (title == null) {
            return;
        }
        TerminalInstance terminal = TerminalInstance.getInstance();
        // With no terminal, login is 0. That means terminal is only dereferenced on the next line
        // when it is non-null.
        long login = terminal == null ? 0 : terminal.getConnectedAccount();
        AccountRecord account = login == 0 ? null : terminal.accountsGet(login);
        if (account == null) {
            title.setText(R.string.drawer_accounts);
            if (subtitle != null) {
                // Cleared so the login and server of a previous account do not stay under the
                // invitation.
                subtitle.setText(null);
            }
            return;
        }
        title.setText(account.name);
        if (subtitle != null) {
            subtitle.setText(account.login + " - " + account.server);
        }
    }

    /** The connection state changed: the account shown may have changed with it. */
    public void applyState(int state) {
        // The state value is not needed, because refresh reads the connected account from the
        // terminal itself.
        refresh();
    }
}
