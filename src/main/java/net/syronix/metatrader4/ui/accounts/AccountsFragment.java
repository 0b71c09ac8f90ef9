/*
 * A fragment that shows the stored trading accounts in a list, with a header describing the
 * connected account: its balance, server line, connection text and marks. All data comes from the
 * TerminalInstance singleton. Listeners keep the screen current: trade, trade-info and network
 * listeners are subscribed from onStart to onStop, and the account-list and connection listeners
 * from onResume. List taps, the long-press dialog, the options menu and the info button all become
 * navigation requests through navController, sent to the dialog container on tablets and to the
 * main content otherwise. The login screen hands its result back through the back stack entry's
 * saved state, which feeds selectedLogin and the header. The currency and tradeInfo fields are
 * shared by the header code and the balance formatter, so currency must be set before
 * updateBalanceText runs.
 */
package net.syronix.metatrader4.ui.accounts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.fragment.NavHostFragment;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Publisher;
import net.syronix.metatrader4.terminal.TerminalAccounts;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalNetwork;
import net.syronix.metatrader4.terminal.TerminalPublisher;
import net.syronix.metatrader4.terminal.TerminalTrade;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.types.AccountRecord;
import net.syronix.metatrader4.types.ServerRecord;
import net.syronix.metatrader4.types.TradeInfoRecord;
import net.syronix.metatrader4.ui.ListViewStateManager;

import unnamed.AccountInfoDialog;
import unnamed.AccountTypeArguments;
import unnamed.ApiManager;
import androidx.navigation.NavBackStackEntry;
import unnamed.BrokerInfoArguments;
import unnamed.ClipboardUtils;
import unnamed.DisplayUtils;
import unnamed.DialogArguments;
import unnamed.IconLoader;
import androidx.navigation.NavOptions;
import unnamed.OtpPasswordArguments;
import unnamed.PageController;
import unnamed.ServerList;
import unnamed.ScreenNavigator;

/**
 * The fragment serves as its own adapter listener, info-button click listener and server callback,
 * so each callback in the class can be entered from the list, the header or the adapter.
 */
public class AccountsFragment extends AccountsFragmentHiltBase
        implements
            AccountsAdapter.AccountActionListener,
            View.OnClickListener,
            ServerListAdapter.ServerCallback
{
    /**
     * Holds the most recently shown AlertDialog, either the long-press action list or the delete
     * confirmation, so onDestroyView can dismiss it; each new show replaces the reference.
     */
    private Dialog dialog;
    /**
     * Created in onViewCreated and null before then, which is why the other methods check it
     * before use.
     */
    private AccountsAdapter accountsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_accounts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // init controls
        accountsAdapter = new AccountsAdapter(requireContext(), this);
        // The fragment is given to the adapter both as constructor argument and as listener, so
        // row events come back to onInfoClick, onAccountClick and onAccountLongClick.
        accountsAdapter.setListener(this);

        final ListView listView = view.findViewById(R.id.accounts_list);
        if (listView != null) {
            registerForContextMenu(listView);
            // The header is inflated without a parent; the ListView gives it list layout params
            // when it is added.
            final View header = getLayoutInflater().inflate(R.layout.record_current_account, null, false);
            // The header goes in before setAdapter, which older platform versions require, and it
            // takes list position 0 ahead of the adapter rows.
            listView.addHeaderView(header);
            listView.setAdapter(accountsAdapter);

            final ListViewStateManager stateManager = new ListViewStateManager(listView, R.id.list_view_state_accounts);
            // The state manager is bound to the view lifecycle, not the fragment lifecycle, so it
            // follows each recreated view.
            stateManager.attachToLifecycle(getViewLifecycleOwner());
        }

        TerminalNetwork info = TerminalInstance.getInstance();
        // With no terminal the method stops here, so the header, the info button listener and the
        // tablet back-button hiding are all skipped.
        if (info == null) {
            return;
        }

        updateAccountForState(info.networkConnectionState());

        final View infoButton = view.findViewById(R.id.info);
        if (infoButton != null) {
            infoButton.setOnClickListener(this);
        }

        // Back button is not needed in split screen mode
        if (DisplayUtils.isTablet()) {
            final View back = view.findViewById(R.id.back);
            if (back != null) {
                back.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Get capitalized string by making first letter to uppercase.
     */
    private String capitalize(String str)
    {
        // Null and empty strings come back unchanged; otherwise only the first character is
        // upper-cased with the default locale, e.g. "connecting" becomes "Connecting".
        if (str != null && !str.isEmpty()) {
            return str.substring(0, 1).toUpperCase() + str.substring(1);
        }
        return str;
    }

    /**
     * Update account view on given terminal state.
     */
    private boolean updateAccountForState(int state)
    {
        TerminalNetwork terminalInstance = TerminalInstance.getInstance();
        // Returning false tells networkStateListener that the header was not drawn, so it forgets
        // the new state.
        if (terminalInstance == null) {
            return false;
        }

        // Always draws the terminal's connected account, never selectedLogin.
        return updateCurrentAccountView(terminalInstance.getConnectedAccount(), state);
    }

    /**
     * Update account view on given account number.
     */
    private boolean updateCurrentAccountView(long account, int state)
    {
        // Returns true only when the header was filled for a known account; a missing view,
        // resources, required widget, account 0 or unknown account all give false.
        final View rootView = getView();
        final TerminalInstance info = TerminalInstance.getInstance();

        if (rootView == null || info == null) {
            return false;
        }

        Resources resources = rootView.getResources();
        if (resources == null) {
            return false;
        }

        View group = rootView.findViewById(R.id.current_account_info);
        TextView balance = rootView.findViewById(R.id.balance);
        TextView user = rootView.findViewById(R.id.user_name);
        TextView company = rootView.findViewById(R.id.account_company);
        TextView server = rootView.findViewById(R.id.current_server);
        TextView extendedInfo = rootView.findViewById(R.id.current_ext_info);
        ImageView serverIcon = rootView.findViewById(R.id.account_icon);
        ImageView mark = rootView.findViewById(R.id.mark);
        ImageView readOnlyMark = rootView.findViewById(R.id.readonly_mark);

        // Only these five widgets are required; group and readOnlyMark are null-checked separately
        // where they are used.
        if (user == null || server == null || balance == null || serverIcon == null
                || mark == null) {
            return false;
        }

        // no account
        if (account == 0) {
            currency = "";
            balance.setText("");
            user.setText("");
            company.setText("");
            server.setText("");
            extendedInfo.setText("");
            serverIcon.setVisibility(View.INVISIBLE);
            if (group != null) {
                group.setVisibility(View.GONE);
            }
            mark.setVisibility(View.GONE);
            return false;
        }
        else {
            // no info for current account
            AccountRecord accountRecord = info.accountsGet(account);
            // The server record is fetched before the account check because the broker click
            // handler and the icon below both capture it.
            ServerRecord serversRecord = info.seversGetForAccount(account);
            if (accountRecord == null) {
                currency = "";
                balance.setText("");
                user.setText("");
                company.setText("");
                server.setText("");
                extendedInfo.setText("");
                serverIcon.setVisibility(View.INVISIBLE);
                if (group != null) {
                    group.setVisibility(View.GONE);
                }
                mark.setVisibility(View.GONE);
                return false;
            }
            else {
                if (group != null) {
                    group.setVisibility(View.VISIBLE);
                }

                // currency must be set before updateBalanceText, which blanks the balance whenever
                // currency is empty.
                currency = accountRecord.currency;
                info.tradeGetInfo(tradeInfo);
                updateBalanceText();

                user.setText(info.getAccountName());
                StringBuilder sb = new StringBuilder();
                // The server line always uses the connected account and server name, not the
                // account argument; account 12345 on server "X" gives "12345 — X" with an em dash.
                sb.append(info.getConnectedAccount()).append(' ').
                        append(Character.toChars(0x2014)).append(' '). // &mdash;
                        append(info.getServerName());
                company.setText(accountRecord.company);
                // The lambda captures serversRecord; a click passes it to onBrokerClicked, which
                // ignores a null record.
                company.setOnClickListener(v -> AccountsFragment.this.onBrokerClicked(serversRecord, v));
                server.setText(sb.toString());

                // State 0 shows the no-connection text, states 1 and 2 show capitalized
                // "connecting", and state 3 shows the balance and access point; any other value
                // leaves balance visibility and extendedInfo as an earlier call set them.
                switch (state) {
                    case 0:
                        balance.setVisibility(View.GONE);
                        extendedInfo.setText(R.string.request_no_connection);
                        break;
                    case 1:
                    case 2:
                        balance.setVisibility(View.GONE);
                        String connecting = getString(R.string.connecting);
                        extendedInfo.setText(capitalize(connecting));
                        break;
                    case 3:
                        balance.setVisibility(View.VISIBLE);
                        // Only case 3 makes extendedInfo visible explicitly; the other cases rely
                        // on it being visible already.
                        extendedInfo.setVisibility(View.VISIBLE);
                        String text = info.getPointName();
                        if (text == null) {
                            extendedInfo.setText(R.string.request_no_connection);
                        }
                        else {
                            extendedInfo.setText("Access Point: " + text);
                        }
                        break;
                }

                serverIcon.setVisibility(View.VISIBLE);
                ApiManager.setServerIcon(serverIcon, serversRecord, true);
                // The demo mark needs both demo set and lastUpdate above 0.
                mark.setVisibility(accountRecord.lastUpdate > 0 && accountRecord.demo ? View.VISIBLE : View.GONE);

                if (readOnlyMark != null) {
                    readOnlyMark.setVisibility(accountRecord.readOnly ? View.VISIBLE : View.GONE);
                }
            }
        }

        return true;
    }

    /**
     * Handle broker name click.
     */
    private void onBrokerClicked(ServerRecord item, View view)
    {
        if (item != null) {
            // The record's company string, not its name, is passed on as the server name for the
            // broker info page.
            onServerEvent(item.company);
        }
    }

    /**
     * Update accounts list and its visibility.
     */
    private void updateAccountsVisibility()
    {
        final TerminalInstance info = TerminalInstance.getInstance();

        if (accountsAdapter != null) {
            // The adapter is refreshed even when the view is gone, so the list data stays current
            // for the next view.
            accountsAdapter.refresh();
        }

        View rootView = getView();
        if (rootView == null) {
            return;
        }

        View connectControl = rootView.findViewById(R.id.connect_to_cation);
        if (connectControl != null && accountsAdapter != null) {
            // The connect control is shown only while the adapter has at least one row.
            connectControl.setVisibility(accountsAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        }

        View mainView = rootView.findViewById(R.id.main_view);
        View noAccounts = rootView.findViewById(R.id.no_accounts);

        // handle no accounts
        if (info == null || info.accountsTotal() <= 0) {
            mainView.setVisibility(View.GONE);
            noAccounts.setVisibility(View.VISIBLE);
        }
        else {
            mainView.setVisibility(View.VISIBLE);
            noAccounts.setVisibility(View.GONE);
        }
    }

    @Override
    public void onServerEvent(String serverName)
    {
        DialogArguments arguments = new BrokerInfoArguments(serverName);

        // Tablets open the broker info in the dialog container; phones replace the main content.
        final int dialogControl = DisplayUtils.isTablet() ?
            R.id.content_dialog :
            R.id.content;
        navController.sendCommand(dialogControl, R.id.nav_broker_info, arguments.getArgs());
    }

    @Override
    public void onInfoClick(AccountRecord account)
    {
        AccountInfoDialog infoDialog = new AccountInfoDialog();
        Bundle arguments = new Bundle();
        arguments.putParcelable("account", account);
        // The account travels as a Parcelable under "account"; the child fragment manager ties the
        // dialog to this fragment.
        infoDialog.setArguments(arguments);
        infoDialog.show(getChildFragmentManager(), "account_info");
    }

    /**
     * Build the accounts options menu.
     */
    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater)
    {
        // Menu items are added in a fixed order: OTP and Add first, then Go online or Go offline,
        // then Change password, and Delete last.
        IconLoader iconLoader = new IconLoader(requireContext());
        MenuItem item = menu.add(0, R.id.menu_account_otp, 0, R.string.otp_menu_title);
        if (item != null) {
            item.setIcon(iconLoader.getIcon(R.drawable.ic_otp_menu));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        item = menu.add(0, R.id.menu_account_add, 0, R.string.add_account);
        if (item != null) {
            item.setIcon(iconLoader.getIcon(R.drawable.ic_menu_add));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        TerminalInstance info = TerminalInstance.getInstance();

        // "Go online" is added only while disconnected (state 0), and it is enabled only when
        // there is an account to reconnect to; otherwise "Go offline" is.
        if (info != null && info.networkConnectionState() == 0) {
            item = menu.add(0, R.id.menu_account_reconnect, 0, R.string.go_online);
            if (item != null) {
                item.setEnabled(info.getConnectedAccount() > 0);
            }
        } else if (info != null) {
            menu.add(0, R.id.menu_account_go_offline, 0, R.string.go_offline);
        }

        item = menu.add(0, R.id.menu_account_change_password, 0, R.string.change_password);
        if (item != null && info != null) {
            // Change password is enabled only for a connected account that is not read-only while
            // the state is 3; when there is no terminal the item keeps its default enabled state.
            AccountRecord account = info.accountsGet(info.getConnectedAccount());
            item.setEnabled(account != null &&
                !account.readOnly &&
                 info.networkConnectionState() == 3);
        }

        if (info != null && info.getConnectedAccount() > 0) {
            // Order 1 sorts Delete after all order-0 items, and it only appears while an account
            // is connected.
            menu.add(0, R.id.menu_account_delete, 1, R.string.delete_account_title);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        TerminalNetwork info = TerminalInstance.getInstance();
        MenuItem reconnect = menu.findItem(R.id.menu_account_reconnect);
        if (reconnect != null) {
            // Applies the same rule as addMenuItems, so Go online stays disabled with no connected
            // account.
            reconnect.setEnabled(info != null && info.getConnectedAccount() > 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        TerminalInstance info = TerminalInstance.getInstance();
        Activity activity = getActivity();
        // When the base class consumes the item, this returns false without handling it further.
        if (super.onOptionsItemSelected(item)) {
            return false;
        }

        switch (item.getItemId()) {
            case R.id.menu_account_add:
                // Opening the account type page uses the same tablet/phone container choice as the
                // other dialogs.
                DialogArguments arguments = new AccountTypeArguments();
                final int dialogControl = DisplayUtils.isTablet() ?
                        R.id.content_dialog :
                        R.id.content;
                navController.sendCommand(dialogControl,
                    R.id.nav_account_type, arguments.getArgs());
            return true;
            case R.id.menu_account_reconnect:
                if (info != null) {
                    openLoginScreen(info.getConnectedAccount());
                }
                if (activity != null) {
                    // The menu is invalidated after each connect or disconnect request so it is
                    // rebuilt from the terminal state.
                    activity.invalidateOptionsMenu();
                }
            return true;
            case R.id.menu_account_go_offline:
                if (info != null) {
                    info.disconnect(false);
                }
                if (activity != null) {
                    activity.invalidateOptionsMenu();
                }
            return true;
            case R.id.menu_account_delete:
                if (info != null) {
                    // The delete targets the connected account; confirmDeleteAccount does nothing
                    // when the lookup gives null.
                    confirmDeleteAccount(info.accountsGet(info.getConnectedAccount()));
                }
            return true;
            case R.id.menu_account_change_password:
                openChangePassword();
            return true;
            case R.id.menu_account_otp:
                openOtpPassword();
            return true;
        }

        return false;
    }

    @Override
    public void onAccountClick(AccountRecord account)
    {
        if (account == null) {
            // A null row record is logged to the journal rather than opening the login screen.
            Journal.add("Accounts", "Can't obtain account info");
            return;
        }
        openLoginScreen(account.login);
    }

    @Override
    public void onAccountLongClick(AccountRecord account) {
        Context context = getActivity();
        Resources res = (context == null) ? null : context.getResources();
        if (res == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The order of these labels must match the indexes in onAccountActionSelected: 0 login, 1
        // delete, 2 info.
        final CharSequence[] items = {
            res.getString(R.string.login),
            res.getString(R.string.delete),
            res.getString(R.string.info)};
        builder.setTitle(account.name);
        builder.setItems(items, (dialog, item) -> onAccountActionSelected(account, dialog, item));
        // Kept in dialog so onDestroyView can dismiss it if the view goes away while it is open.
        dialog = builder.show();
    }

    /**
     * Open the login screen for the given account.
     */
    private void openLoginScreen(long account)
    {
        // Start login fragment and wait for result
        final Bundle bundle = new Bundle();
        // The login screen receives the account under the "login" key; 0 is passed through as is.
        bundle.putLong("login", account);

        // The current back stack entry is this screen's entry at call time, so the observer is in
        // place before navigation happens.
        NavBackStackEntry entry = NavHostFragment
            .findNavController(this)
            .getCurrentBackStackEntry();

        if (entry != null) {
            // The observer is tied to the view lifecycle and is removed with the view; each call
            // to this method adds another observer.
            entry.getSavedStateHandle()
                .getLiveData("result")
                .observe(getViewLifecycleOwner(), result -> onAccountResult(result));
        }

        final int dialogControl = DisplayUtils.isTablet() ?
                R.id.content_dialog :
                R.id.content;

        // Navigation is requested only after the result observer is registered.
        navController.sendCommand(dialogControl, R.id.nav_login, bundle);
    }

    /**
     * Open password change dialog.
     */
    private void openChangePassword()
    {
        final int dialogControl = DisplayUtils.isTablet() ?
            R.id.content_dialog :
            R.id.content;

        navController.sendCommand(dialogControl, R.id.nav_change_password, null);
    }

    /**
     * Handle login result.
     */
    private void onAccountResult(Object result)
    {
        // Only Long results are handled; anything else, including null, is ignored.
        if (result instanceof Long) {
            long login = (Long) result;
            onAccountSelected (login);
        }
    }

    /**
     * Handle account returned by the login screen.
     */
    private void onAccountSelected (long login)
    {
        // selectedLogin keeps the chosen account until connectionListener resets it to 0.
        selectedLogin = login;
        TerminalNetwork info = TerminalInstance.getInstance();
        if (info == null) {
            return;
        }

        int state = info.networkConnectionState();

        // update account and terminal state
        if (state >= 2) {
            updateAccountForState(state);
        }
        else {
            updateCurrentAccountView(selectedLogin, state);
        }

        if (accountsAdapter != null) {
            // The adapter reloads its data and then tells the list to redraw.
            accountsAdapter.refresh();
            accountsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handle account context menu selection.
     */
    private void onAccountActionSelected(AccountRecord account, DialogInterface dialog, int item)
    {
        // item is the index of the tapped label in the long-press array; indexes outside 0 to 2 do
        // nothing.
        switch (item) {
            case 0:
                openLoginScreen(account.login);
                break;
            case 1: {
                confirmDeleteAccount(account);
                break;
            }
            case 2:
                onInfoClick(account);
                break;
        }
    }

    /**
     * Confirm account delete.
     */
    private void confirmDeleteAccount(final AccountRecord account)
    {
        Activity activity = getActivity();
        if (account == null || activity == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.delete_account_title);
        // The delete message format string receives the account login as its only argument.
        builder.setMessage(String.format(getString(R.string.delete_account_message), account.login));
        builder.setPositiveButton(R.string.yes, (dialog, id) -> AccountsFragment.this.onDeleteConfirmed(account, dialog, id));
        builder.setNegativeButton(R.string.no, (dialogInterface, which) -> AccountsFragment.onDeleteCancelled(dialogInterface, which));
        // Showing a dialog on a finishing activity is skipped, so dialog keeps its old value then.
        if (!activity.isFinishing()) {
            dialog = builder.show();
        }
    }

    /**
     * Handle account delete confirmation.
     */
    private void onDeleteConfirmed(AccountRecord account, DialogInterface dialog, int id)
    {
        TerminalInstance info = TerminalInstance.getInstance();
        if (info != null) {
            // The account is deleted by server and login. The server is then also removed from
            // ServerList under serverRecord.name.
            info.deleteAccount(account.server, account.login);

            // The server record is looked up after the account is deleted, and its name is what
            // gets removed from ServerList.
            ServerRecord serverRecord = info.serversFind(account.server);
            if (serverRecord != null) {
                ServerList.remove(serverRecord.name);
            }
        }

        // The dialog is dismissed before the list and placeholder are updated.
        dialog.dismiss();
        updateAccountsVisibility();
        Activity activity = getActivity();
        if (activity != null) {
            // Dialog button callbacks run on the main thread, so runOnUiThread runs the header and
            // menu refresh right away.
            activity.runOnUiThread(() -> AccountsFragment.this.onTerminalUpdated(info));
        }
    }

    /**
     * Handle delete cancellation.
     */
    private static void onDeleteCancelled(DialogInterface dialog, int id)
    {
        // cancel closes the confirmation without deleting anything.
        dialog.cancel();
    }

    /**
     * Handle UI update after terminal account update.
     */
    private void onTerminalUpdated(TerminalInstance info)
    {
        if (info != null) {
            // The header is redrawn from the terminal's current state, then the menu is rebuilt so
            // Delete and Change password match the remaining accounts.
            updateAccountForState(info.networkConnectionState());
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Open "One-Time Password" dialog.
     */
    private void openOtpPassword() {
        // With no terminal the OTP page is not opened.
        TerminalAccounts accounts = TerminalInstance.getInstance();
        if (accounts == null) {
            return;
        }

        // If nav_otp is on the back stack, it and everything above it are popped before the new
        // page opens.
        final NavOptions navOptions = new NavOptions.Builder()
            .setPopUpTo(R.id.nav_otp, true)
            .build();

        // The flag is true when no OTP is set for the accounts yet.
        DialogArguments dialogArguments = new OtpPasswordArguments(!accounts.accountsOTPIsSet());

        final int dialogControl = DisplayUtils.isTablet() ?
            R.id.content_dialog :
            R.id.content;

        // requestPage is used here instead of sendCommand because the nav options have to be
        // passed along.
        navController.requestPage(
            dialogControl,
            R.id.nav_otp_password,
            dialogArguments.getArgs(),
            navOptions);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        showNavigation();
        setBarResources(R.drawable.accounts_background, R.color.nav_bar_blue);

        TerminalInstance info = TerminalInstance.getInstance();
        if (info != null) {
            // These three subscriptions are matched by the unsubscribes with the same codes in
            // onStop.
            info.subscribe((short) 32760, tradeUpdateListener);
            info.subscribe((short) 1000, tradeInfoListener);
            info.subscribe((short) 1, networkStateListener);
            // Trade info is read once here so the balance shows before the first trade-info event
            // arrives.
            info.tradeGetInfo(tradeInfo);
            updateBalanceText();
        }

        // On tablets the account details page is opened in the right-hand pane beside the list.
        if (DisplayUtils.isTablet()) {
            navController.sendCommand(
                R.id.content_right,
                R.id.nav_account_details, null);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Removes the two listeners subscribed in onResume, using the same event codes.
        Publisher.unsubscribe(200, accountsUpdateListener);
        Publisher.unsubscribe(3, connectionListener);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Dismissing here keeps an open dialog from outliving the view; the reference is cleared
        // so the next view starts with none.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        TerminalInstance info = TerminalInstance.getInstance();
        if (info == null) {
            return;
        }

        // listen account list updates
        info.subscribe((short) 200, accountsUpdateListener);

        // listen connection state to update info about current account
        info.subscribe((short) 3, connectionListener);
        // The list and placeholder are updated before the header so the header drawing sees the
        // current view state.
        updateAccountsVisibility();
        setTitleRes(R.string.accounts_title);

        int state = info.networkConnectionState();

        // Uses the same state split as onAccountSelected, except below state 2 it draws the
        // connected account instead of selectedLogin.
        if (state >= 2) {
            updateAccountForState(state);
        }
        else {
            updateCurrentAccountView(info.getConnectedAccount(), state);
        }

        View view = getView();
        // getView can be null here, so the connect control lookup is guarded.
        View connectControl = view == null ? null : view.findViewById(R.id.connect_to_cation);
        if (connectControl != null && accountsAdapter != null) {
            connectControl.setVisibility(accountsAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        TerminalPublisher info = TerminalInstance.getInstance();
        if (info != null) {
            // Removes exactly the three listeners added in onStart.
            info.unsubscribe((short) 32760, tradeUpdateListener);
            info.unsubscribe((short) 1000, tradeInfoListener);
            info.unsubscribe((short) 1, networkStateListener);
        }
    }

    @Override
    public void onClick(View v)
    {
        TerminalInstance info = TerminalInstance.getInstance();
        if (info == null) {
            return;
        }

        // The info button opens the dialog only for a connected account that has a stored record.
        AccountRecord account = info.accountsGet(info.getConnectedAccount());
        if (account == null) {
            return;
        }

        onInfoClick(account);
    }

    // Terminal listeners
    private final ScreenNavigator accountsUpdateListener = (event, param, data) -> onAccountsUpdated(event, param, data);

    private void onAccountsUpdated(int event, int param, Object data)
    {
        // The event, param and data values are ignored; any account-list event leads to a full
        // list and visibility refresh.
        updateAccountsVisibility();
    }

    protected final ScreenNavigator connectionListener = new ScreenNavigator()
    {
        @Override
        public void navigateTo(int event, int param, Object data)
        {
            // Any connection event clears selectedLogin and redraws the header as state 0, which
            // shows the no-connection text for the connected account.
            selectedLogin = 0;
            updateAccountForState(0);
        }
    };

    private final ScreenNavigator networkStateListener = new ScreenNavigator()
    {
        // Starts at -1 so the first state received is always processed.
        private int lastState = -1;
        @Override
        public void navigateTo(final int state, int param, Object data)
        {
            // Restore the previous state if the view could not be updated
            final int prevState = lastState;
            // Repeated events with the same state are dropped.
            if (lastState == state) {
                return;
            }
            lastState = state;
            // The menu is rebuilt before the header update and is not undone if the update fails.
            inflateOptionsMenu();
            if (!updateAccountForState(state)) {
                // Restoring the previous state lets the next event with the same state try the
                // header update again.
                lastState = prevState;
            }
        }
    };

    /**
     * Filled in place by tradeGetInfo and read by updateBalanceText.
     */
    private final TradeInfoRecord tradeInfo = new TradeInfoRecord();
    /**
     * Set from login results and reset to 0 by connectionListener; it affects the header only
     * while the state is below 2.
     */
    private long selectedLogin = 0;
    /**
     * An empty currency keeps the balance field blank; it is set only when a known account is
     * drawn.
     */
    private String currency = "";

    private final ScreenNavigator tradeUpdateListener = new ScreenNavigator() {
        // Redraws the list rows and the header server icon; this is not called from any other
        // path.
        private void updateViews() {
            if (accountsAdapter != null) {
                accountsAdapter.notifyDataSetChanged();
            }

            updateAccountIcon();
        }

        @Override
        public void navigateTo(final int event, final int param, final Object data) {
            final Activity activity = getActivity();
            if (activity != null) {
                // The work is posted with runOnUiThread; when the fragment is not attached to an
                // activity, the event is dropped.
                activity.runOnUiThread(() -> updateViews());
            }
        }
    };

    private final ScreenNavigator tradeInfoListener = (event, param, data) -> onTradeInfoUpdated (event, param, data);

    private void onTradeInfoUpdated(int event, int param, Object data)
    {
        TerminalTrade info = TerminalInstance.getInstance();
        // The balance is redrawn only when tradeGetInfo reports success.
        if (info != null && info.tradeGetInfo(tradeInfo)) {
            updateBalanceText();
        }
    }

    private void updateBalanceText()
    {
        final View view = getView();
        if (view == null) {
            return;
        }

        final TerminalTrade terminal = TerminalInstance.getInstance();
        TextView balance = view.findViewById(R.id.balance);

        // Balance info is not ready - clear the field
        if (tradeInfo == null || TextUtils.isEmpty(currency) || terminal == null || !terminal.tradeGetInfo(tradeInfo)) {
            balance.setText("");
            return;
        }

        // tradeInfo.balance is formatted using tradeInfo.digits, and the currency is appended after a space.
        String balanceText = ClipboardUtils.formatPrice(tradeInfo.balance, tradeInfo.digits);
        balance.setText(balanceText + " " + currency);
    }

    /**
     * Redraws only the header server icon for the connected account; package-private so the trade
     * listener can call it.
     */
    void updateAccountIcon()
    {
        final View view = getView();
        final TerminalInstance info = TerminalInstance.getInstance();
        if (info == null || view == null) {
            return;
        }

        ImageView serverIconCurrent = view.findViewById(R.id.account_icon);
        ServerRecord serversRecord = info.seversGetForAccount(info.getConnectedAccount());
        ApiManager.setServerIcon(serverIconCurrent, serversRecord, true);
    }

    /**
     * Read by every navigation method, but never assigned in this class.
     */
    PageController navController;
}
