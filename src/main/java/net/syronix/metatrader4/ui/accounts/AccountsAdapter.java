/*
 * Feeds a list view with the saved accounts other than the connected one, most recently updated
 * first, and turns row taps into AccountActionListener calls. refresh rebuilds the list from the
 * terminal and resets a parallel servers vector whose slots start null; getView fills each slot on
 * first bind. Each card and info view carries its row position as a tag, which onClick and
 * onLongClick read back to find the account. Taps on the company label go to the server callback
 * instead.
 */
package net.syronix.metatrader4.ui.accounts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Vector;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalServers;
import net.syronix.metatrader4.types.AccountRecord;
import net.syronix.metatrader4.types.ServerRecord;

import unnamed.ApiManager;
import unnamed.ClipboardUtils;
import unnamed.ThreadChecker;

class AccountsAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
    private final Context context;

    /**
     * Larger lastUpdate comes first. The long values are compared directly, so the sign is
     * always correct.
     */
    private static final Comparator<AccountRecord> lastUpdateDescending = new Comparator<>() {
        public int compare(AccountRecord a1, AccountRecord a2) {
            return Long.compare(a2.lastUpdate, a1.lastUpdate);
        }
    };

    /**
     * Kept index-aligned with servers: refresh adds one null slot per account, and getView stores
     * the looked-up server record in that slot.
     */
    private Vector<AccountRecord> accounts = new Vector<>();
    private Vector<ServerRecord> servers = new Vector<>();
    /**
     * Held weakly, so the adapter does not keep the listener alive. Once it has been collected,
     * taps are ignored.
     */
    private WeakReference<AccountActionListener> listener;
    private ServerListAdapter.ServerCallback callback;

    public AccountsAdapter(Context ctx, ServerListAdapter.ServerCallback serverCallback) {
        context = ctx;
        callback = serverCallback;
    }

    private boolean matchesLogin(AccountRecord account, long defaultLogin, ServerRecord defaultServer) {
        return account.login == defaultLogin;
    }

    private void notifyAccountClick(AccountRecord account, View view) {
        // With no callback, a company tap does nothing; otherwise the account's company is passed
        // on.
        if (callback != null) {
            callback.onServerEvent(account.company);
        }
    }

    // Refresh accounts list
    public void refresh() {
        ThreadChecker.check();
        List<AccountRecord> list = new ArrayList<>();
        TerminalInstance terminal = TerminalInstance.getInstance();
        // Both vectors are cleared before the terminal is asked, so a missing terminal or a failed
        // accountsGet leaves an empty list rather than stale rows.
        accounts.clear();
        servers.clear();
        if (terminal != null && terminal.accountsGet(list)) {
            long defaultLogin = terminal.getConnectedAccount();
            ServerRecord defaultServer = terminal.seversGetForAccount(defaultLogin);
            if (!list.isEmpty()) {
                // Example: accounts last updated at 900 and 500 end up ordered 900, then 500.
                Collections.sort(list, lastUpdateDescending);
            }
            for (AccountRecord account : list) {
                if (account == null) {
                    continue;
                }
                // The account the terminal reports as connected is skipped, so only other accounts
                // are listed.
                if (matchesLogin(account, defaultLogin, defaultServer)) {
                    continue;
                }
                accounts.add(account);
                servers.add(null);
            }
        }
        // Runs even when nothing was loaded, so the view drops its old rows.
        super.notifyDataSetChanged();
    }

    public void setListener(AccountActionListener newListener) {
        listener = new WeakReference<>(newListener);
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever refresh reorders the accounts.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused; only a missing row is inflated from record_account.
        if (view == null) {
            view = inflater.inflate(R.layout.record_account, parent, false);
        }

        final AccountRecord account = accounts.get(position);

        TextView title = view.findViewById(R.id.account_title);
        TextView name = view.findViewById(R.id.account_name);
        TextView balance = view.findViewById(R.id.account_balance);
        TextView currency = view.findViewById(R.id.account_currency);
        TextView company = view.findViewById(R.id.account_company);
        // A row lacking any of these four views is returned without being filled.
        if (title == null || name == null || balance == null || currency == null) {
            return view;
        }

        // The title is the login, a separator character built from a code point, and the server
        // name.
        title.setText(account.login + " " + new String(Character.toChars(8212)) + " " + account.server);
        name.setText(account.name);
        company.setText(account.company);
        company.setOnClickListener(v -> notifyAccountClick(account, v));

        // A lastUpdate of zero means no known balance, so the balance is blanked. Otherwise the
        // currency goes into the last_balance string, and the plain currency is the fallback if
        // formatting fails.
        if (account.lastUpdate > 0) {
            balance.setText(ClipboardUtils.formatPrice(account.balance, account.digits));
            try {
                String text = context.getResources().getString(R.string.last_balance, account.currency);
                currency.setText(text);
            } catch (IllegalFormatException | NullPointerException e) {
                currency.setText(account.currency);
            }
        } else {
            balance.setText("");
            currency.setText(account.currency);
        }

        ImageView icon = view.findViewById(R.id.icon);
        TerminalServers ts = TerminalInstance.getInstance();
        if (ts != null) {
            // The server record is looked up once per position and cached in servers, so later
            // binds skip the terminal lookup until refresh resets the slots.
            if (servers.get(position) == null) {
                ServerRecord server = ts.seversGetForAccount(account.login);
                servers.set(position, server);
            }
            ApiManager.setServerIcon(icon, servers.get(position), true);
        }

        View info = view.findViewById(R.id.info);
        if (info != null) {
            // The info button is hidden for accounts that were never updated. Otherwise its
            // position tag tells onClick which account it belongs to.
            if (account.lastUpdate == 0) {
                info.setVisibility(View.INVISIBLE);
            } else {
                info.setTag(Integer.valueOf(position));
                info.setOnClickListener(this);
                info.setVisibility(View.VISIBLE);
            }
        }

        View card = view.findViewById(R.id.card);
        if (card != null) {
            // The position is autoboxed to Integer here, which is the type onClick and onLongClick
            // cast the tag back to.
            card.setTag(position);
            card.setOnClickListener(this);
            card.setOnLongClickListener(this);
        }

        ImageView demoMark = view.findViewById(R.id.account_mark);
        if (demoMark != null) {
            boolean isDemo = account.demo;
            if (isDemo) {
                demoMark.setImageResource(R.drawable.ic_demo_account_mark);
            }
            // Shown only for demo accounts with a known update. For example, a demo account with
            // lastUpdate 0 keeps the mark gone.
            demoMark.setVisibility(account.lastUpdate > 0 && isDemo ? View.VISIBLE : View.GONE);
        }

        ImageView readOnlyMark = view.findViewById(R.id.readonly_mark);
        if (readOnlyMark != null) {
            readOnlyMark.setVisibility(account.readOnly ? View.VISIBLE : View.GONE);
        }

        return view;
    }

    // Click action
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        // Views without a position tag are ignored.
        final Integer index = (Integer) view.getTag();
        if (index == null) {
            return;
        }
        AccountRecord account = accounts.get(index);
        if (account == null) {
            return;
        }
        if (listener != null) {
            final AccountActionListener accountListener = listener.get();
            if (accountListener != null) {
                // The info view's id routes the tap to onInfoClick; any other tagged view counts
                // as a tap on the account.
                if (view.getId() != R.id.info) {
                    accountListener.onAccountClick(account);
                } else {
                    accountListener.onInfoClick(account);
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view == null) {
            return false;
        }

        final Integer index = (Integer) view.getTag();
        // Missing or out-of-range tags return false, so the long press is left unconsumed.
        if (index == null || index < 0 || index >= accounts.size()) {
            return false;
        }
        AccountRecord account = accounts.get(index);
        if (account == null) {
            return false;
        }
        if (listener != null) {
            final AccountActionListener accountListener = listener.get();
            if (accountListener != null) {
                accountListener.onAccountLongClick(account);
                // True only when a live listener received the event.
                return true;
            }
        }

        return false;
    }

    /*
     * Listener
     */
    public interface AccountActionListener {
        void onAccountClick(AccountRecord account);

        void onAccountLongClick(AccountRecord account);

        void onInfoClick(AccountRecord account);
    }

}
