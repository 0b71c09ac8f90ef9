/*
 * A base activity that connects the terminal's event publisher to the screens, dialogs and toasts.
 * onStart obtains the terminal instance or sends the user to an error screen, then subscribes the
 * chart-open listener. onResume subscribes the listeners for connection state, client version,
 * auth, invalid server, requote, OTP and login, and onPause removes the same set, so those events
 * arrive only while the activity is in the foreground. Each listener hands its event id, flags and
 * payload to a handler, which shows a toast or dialog or sends a page command through
 * navController. A requoted trade waits in pendingTransaction until the dialog's buttons reach
 * onClick, and onStop saves terminal state and releases the instance.
 */
package net.syronix.metatrader4.ui.common;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.MetricAffectingSpan;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Set;

import net.syronix.metatrader4.MT4Application;
import net.syronix.metatrader4.terminal.Publisher;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalNetwork;
import net.syronix.metatrader4.terminal.TerminalNews;
import net.syronix.metatrader4.terminal.TerminalPublisher;
import net.syronix.metatrader4.terminal.TerminalSelected;
import net.syronix.metatrader4.terminal.UrlSchemeHandler;
import net.syronix.metatrader4.tools.ExceptionHandler;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.types.ServerRecord;
import net.syronix.metatrader4.types.TradeTransaction;
import net.syronix.metatrader4.ui.LoadErrorActivity;
import net.syronix.metatrader4.ui.accounts.LoginFragment;
import net.syronix.metatrader4.ui.selected.SelectedFragment;
import net.syronix.metatrader4.ui.trade.TradeFragment;

import unnamed.ActionModeMenu;
import unnamed.ApiManager;
import unnamed.ChartsSource;
import unnamed.ChatRepository;
import unnamed.ClipboardUtils;
import unnamed.DisplayUtils;
import unnamed.FirstRunInfo;
import unnamed.Feedback;
import unnamed.TypefaceCache;
import unnamed.LifecycleHook;
import unnamed.LoadTask;
import unnamed.NavigationManager;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;
import unnamed.OtpProcessFragment;
import unnamed.ScreenNavigator;
import unnamed.CrashPaths;

public abstract class MetaTraderBaseActivity
        extends InjectableActivity
        implements DialogInterface.OnClickListener, TerminalInstance.RestoreCallback
{
    /**
     * Every onStop calls cancelDownloads and persistCaches on this without a null check, so it
     * must be set before the activity first stops.
     */
    ChatRepository fragmentHost;
    /**
     * Its reset runs on each connected state, and it opens new orders when the order route finds
     * the symbol tradable.
     */
    ChartsSource symbolSelector;
    /**
     * Each hook is attached to this activity in onCreate and again in onStart; a null set skips
     * attachment.
     */
    Set<LifecycleHook> hooks;

    /**
     * Every page command goes through this. openLogin checks it for null, but the other navigation
     * paths dereference it directly.
     */
    protected NavigationManager navController;
    /**
     * The open action mode, or null. It is cleared by the finish override built in
     * startActionMode, so finishing the mode anywhere resets this field.
     */
    protected ActionMode actionMode;

    /** The navigation of the activity's panes, for pages that open pages themselves. */
    public NavigationManager getNavigationManager() {
        return navController;
    }
	/**
	 * Kept between calls to startLoadTask. An AsyncTask can run only once, so a finished task is
	 * replaced rather than executed again.
	 */
	private LoadTask loadTask;
    /**
     * The transaction from the last requote event. It is held until the Accept button sends it;
     * while it is null, onClick does nothing.
     */
    private TradeTransaction pendingTransaction = null;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run()
        {
        }
    };
    /**
     * Each listener is a ScreenNavigator that the publisher calls with an event id, flags and
     * payload. The fields keep one instance per listener so that subscribe and unsubscribe receive
     * the same reference.
     */
    protected final ScreenNavigator connectionStateListener =
            (id, flags, params) -> onConnectionState(id, flags, params);
    protected final ScreenNavigator oldClientListener =
            (id, flags, params) -> onTerminalReady(id, flags, params);

    /**
     * Handles event 3. If the terminal is gone it only logs. A result id of 0 first shows the
     * auth-failed toast, and then the payload always goes to handleAuthResult.
     */
    protected final ScreenNavigator authListener = new ScreenNavigator() {
        @Override
        public void navigateTo(int id, int flags, Object params) {
            TerminalInstance ti = TerminalInstance.getInstance();
            if (ti == null) {
                Log.w(getClass().getSimpleName(), "Terminal instance is null.");
                return;
            }
            if (id == 0) { // İşlem başarısız
                Toast.makeText(MetaTraderBaseActivity.this, net.syronix.metatrader4.R.string.auth_failed, Toast.LENGTH_SHORT).show();
            }
            handleAuthResult(ti, params);
        }
    };

    protected final ScreenNavigator invalidServerListener =
            (id, flags, params) -> showInvalidServer(id, flags, params);
    protected final ScreenNavigator requoteListener =
            (id, flags, params) -> showRequote(id, flags, params);
    /**
     * Removed from event 200 in onDestroy. When called, it only makes sure the action bar is
     * fetched.
     */
    protected ScreenNavigator actionBarListener =
            (id, flags, params) -> onActionBarRequested(id, flags, params);
    /**
     * Subscribed to event 32760 at the end of onStart and removed in onDestroy, unlike the
     * listeners that onResume and onPause manage.
     */
    protected ScreenNavigator chartOpenListener =
            (id, flags, params) -> openSelectedChart(id, flags, params);
    /**
     * Handles event 7002. It reopens the login page for the connected account with needOTP set, in
     * the dialog pane on tablets and the main pane on phones, then shows the invalid
     * one-time-password toast.
     */
    protected final ScreenNavigator otpInvalidListener = new ScreenNavigator() {
        @Override
        public void navigateTo(int id, int flags, Object params) {
            Bundle bundle = new Bundle();
            TerminalNetwork terminal = TerminalInstance.getInstance();
            if (terminal == null) {
                return;
            }
            bundle.putLong("login", terminal.getConnectedAccount());
            bundle.putBoolean("needOTP", true);
            int contentId = DisplayUtils.isTablet() ? net.syronix.metatrader4.R.id.content_dialog : net.syronix.metatrader4.R.id.content;
            navController.sendCommand(contentId, net.syronix.metatrader4.R.id.nav_login, bundle);
            Toast.makeText(MetaTraderBaseActivity.this, net.syronix.metatrader4.R.string.ret_auth_otp_invalid, Toast.LENGTH_SHORT).show();
        }
    };

    protected final ScreenNavigator loginListener = new ScreenNavigator() {
        @Override
        public void navigateTo(int id, int flags, Object params) {
            TerminalInstance ti = TerminalInstance.getInstance();
            if (ti == null) {
                Log.w(getClass().getSimpleName(), "Terminal instance is null.");
                return;
            }
            handleAuthResult(ti, params);
        }
    };
    /**
     * Handles event 7003. The dialog and the login it was built for are kept in this listener's
     * fields, so the button handlers dismiss the same fragment and bind the same account.
     */
    protected final ScreenNavigator otpBindListener = new ScreenNavigator() {
        private OtpProcessFragment otpFragment;
        private long login;
		@Override
        public void navigateTo(final int id, final int flags, final Object params)
        {
            // No new dialog is built while the previous one is still visible, so repeated events
            // do not stack dialogs.
            if (otpFragment != null && otpFragment.isVisible()) {
                return;
            }
            // The fragment is created before the terminal check; if there is no terminal, it is
            // dropped without being shown.
            otpFragment = new OtpProcessFragment().setIconResource(net.syronix.metatrader4.R.drawable.ic_otp_dialog);
            TerminalNetwork terminal = TerminalInstance.getInstance();
            if (terminal == null) {
                return;
            }
            login = terminal.getConnectedAccount();
            // Id 0 builds a dialog with only an OK button. Its title is the success text,
            // formatted with the login, followed by the first-bind note. Any other id asks the
            // user to bind and offers Bind and Cancel.
            if (id == 0) {
                String title = String.format(getString(net.syronix.metatrader4.R.string.otp_bind_success),
                                             login);
				// First launch otp bind
                otpFragment.setTitle(title + "\n\n" + getString(net.syronix.metatrader4.R.string.otp_first_bind))
                           .setOkButton(getString(net.syronix.metatrader4.R.string.ok), (v) -> onOk(v));
            } else {
                otpFragment.setTitle(getString(net.syronix.metatrader4.R.string.otp_need_bind))
                           .setOkButton(getString(net.syronix.metatrader4.R.string.otp_bind), (v) -> onBind(v))
                           .setCancelButton(getString(net.syronix.metatrader4.R.string.cancel), (v) -> onCancel(v));
            }
            otpFragment.show(MetaTraderBaseActivity.this.getSupportFragmentManager(), null);
        }

        private void onOk(View v)
        {
            otpFragment.dismiss();
        }

        // Binds with the login captured when the dialog was shown and dismisses the dialog even if
        // the terminal is gone.
        private void onBind(View v)
        {
            TerminalNetwork terminal = TerminalInstance.getInstance();
            if (terminal != null) {
                terminal.connectFirstRun(login, true);
            }
            otpFragment.dismiss();
        }

        private void onCancel(View v)
        {
            otpFragment.dismiss();
        }
    };

    /**
     * Handles event 1. The id is passed on as the network state and the flags as the reason.
     */
    private void onConnectionState(int id, int flags, Object params)
    {
        handleTerminalState(id, flags);
    }

    /**
     * Handles event 2. It records the running version code, then shows the dialog that offers only
     * an update or closing the app.
     */
    private void onTerminalReady(int id, int flags, Object params)
    {
        saveOldClientFlag();
        checkClientVersion();
    }

    private void showInvalidServer(int id, int flags, Object params)
    {
        Toast.makeText(this, net.syronix.metatrader4.R.string.invalid_server, Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles event 2000, where id is the result code. Code 0 calls Feedback.play with 0, and any
     * unlisted code calls it with 1. Codes 142 and 143 are ignored. Only 138 goes on to build the
     * requote dialog from the TradeTransaction payload.
     */
    private void showRequote(int id, int flags, Object params)
    {
        AlertDialog.Builder builder;
        View view;
        Dialog dialog;
        switch (id) {
            case 0:
                Feedback.play(0, this);
                return;
            case 138: // 8a
                break;
            case 143: // 8f
            case 142: // 8e
                return;
            default:
                Feedback.play(1, this);
                return;
        }
        // The payload is stored before the dialog is built, so onClick can read it; a null payload
        // ends here.
        pendingTransaction = (TradeTransaction) params;
        if (pendingTransaction == null) {
            return;
        }
        builder = new AlertDialog.Builder(this);
        builder.setTitle(net.syronix.metatrader4.R.string.request_requoted);
        // The prices line shows profit and swap, each formatted to the transaction's digits and
        // separated by a slash. onClick picks one of these two values as the new price.
        StringBuilder sb = new StringBuilder();
        sb.append(ClipboardUtils.formatPrice(pendingTransaction.profit, pendingTransaction.digits));
        sb.append("/");
        sb.append(ClipboardUtils.formatPrice(pendingTransaction.swap, pendingTransaction.digits));
        view = View.inflate(this,
                            net.syronix.metatrader4.R.layout.dialog_requote,
                            null);
        TextView title = (TextView) view.findViewById(net.syronix.metatrader4.R.id.title);
        if (title != null) {
            title.setText(pendingTransaction.toString());
        }
        TextView price = (TextView) view.findViewById(net.syronix.metatrader4.R.id.prices);
        if (price != null) {
            price.setText(sb.toString());
        }
        builder.setView(view);
        // Both buttons call this activity's onClick, which tells them apart by the which argument.
        builder.setNegativeButton(net.syronix.metatrader4.R.string.reject, this);
        builder.setPositiveButton(net.syronix.metatrader4.R.string.accept, this);

        dialog = builder.create();
        // Showing a dialog for an activity that is finishing can fail for lack of a window, so it
        // stops here.
        if (isFinishing()) {
            return;
        }
        // The dialog cannot be cancelled, so it closes only through Reject or Accept.
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the dialog takes the full width and a
        // height that fits its content.
        window.setLayout(-1, -2);

        AudioManager audiManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // C2DM.Vibration defaults to 2. Setting 1 vibrates only when the ringer is in vibrate
        // mode, by falling through to case 2. Setting 2 always vibrates, and other values skip
        // vibration. A missing audio or vibrator service returns before Feedback.play(2).
        int vibration = Settings.getInt("C2DM.Vibration", 2);
		switch (vibration) {
            case 1:
				if (audiManager == null) {
					return;
				}
				if (audiManager.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE) {
					break;
				}
				// falls through to vibrate
            case 2:
                Vibrator v = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                if (v == null) {
                    return;
                }
                // The pattern starts at once, vibrates 100 ms, pauses 100 ms and vibrates 100 ms;
                // a repeat index of -1 plays it once.
                v.vibrate(new long[]{0, 100, 100, 100}, -1);
        }
        Feedback.play(2, this);
    }

    private void onActionBarRequested(int id, int flags, Object params)
    {
        ensureActionBar();
    }

    /**
     * Handles event 32760. It applies the URL-scheme parameters waiting in UrlSchemeHandler and
     * opens the window they name only if applying them succeeds.
     */
    private void openSelectedChart(int id, int flags, Object params)
    {
        TerminalInstance terminal = TerminalInstance.getInstance();
        if (terminal == null) {
            return;
        }
        FirstRunInfo fr = UrlSchemeHandler.getPendingParams();
        if (fr == null) {
            return;
        }
        if (UrlSchemeHandler.applyParams(terminal, fr)) {
            openRequest(fr);
        }
    }

    /**
     * Runs on the UI thread, posted from onAccountFound. It opens login for the account only when
     * the server is known and its record has a hash; otherwise it writes a journal entry.
     */
    private void openLoginFromUrl(TerminalInstance terminal, String server, long account)
    {
        ServerRecord record = terminal.serversGet(server);
        // A null record short-circuits to null, so a missing server and a record without a hash
        // take the same branch.
        if ((record == null ? null : record.hash) != null) {
            Bundle params = new Bundle();
            params.putLong("login", account);
            params.putParcelable("label", record);
            params.putBoolean("login_exist", false);

            int containerId = DisplayUtils.isTablet() ?
                    net.syronix.metatrader4.R.id.content_dialog
                    : net.syronix.metatrader4.R.id.content;
            navController.sendCommand(containerId, net.syronix.metatrader4.R.id.nav_login, params);
        } else {
            Journal.add("UrlScheme", "server not found");
        }
    }

    /**
     * Always targets the main pane, and onNoAccount calls it only on phones.
     */
    private void openAccounts()
    {
        navController.sendCommand(net.syronix.metatrader4.R.id.content, net.syronix.metatrader4.R.id.nav_accounts, null);
    }

    private void onTerminalChanged(TerminalInstance terminalInstance)
    {
    }

    /**
     *
     * Open the app page in the store
     */
    private static void openMarketForUpdate(final Context context, DialogInterface dialog, int id)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://www.trading-terminal.example/ru/download"));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     *
     * Exit from app
     */
    private static void exitApp(DialogInterface dialog, int id)
    {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     *
     * Save the client version
     */
    private void saveOldClientFlag()
    {
        // The value stored is the version code of the running client.
        Settings.putInt("Main.OldClient", ExceptionHandler.getVersionCode());
    }


    /**
     * Expects a Publisher.KeyValue payload whose key is a status and whose value is a server name.
     * A known server opens login with that status. An unknown server or a non-string value shows
     * the auth-failed toast, and any other payload type is ignored without a message.
     */
    private void handleAuthResult(TerminalInstance ti, Object extraData) {
        if (ti == null) return;


        if (extraData instanceof Publisher.KeyValue) {
            Publisher.KeyValue keyValue = (Publisher.KeyValue) extraData;
            long status = keyValue.getKey();
            Object value = keyValue.getValue();

            if (value instanceof String) {
                ServerRecord serverRecord = ti.serversFind((String) value);
                if (serverRecord != null) {
                    openLogin(status, ti, serverRecord);
                } else {
                    Toast.makeText(MetaTraderBaseActivity.this, net.syronix.metatrader4.R.string.auth_failed, Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(MetaTraderBaseActivity.this, net.syronix.metatrader4.R.string.auth_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * On phones, login is not opened while the main pane shows the OTP bind page, so it is not
     * pushed over that page. Tablets always navigate.
     */
    private void openLogin(long status, TerminalInstance ti, ServerRecord serverRecord) {
        if(ti == null) return;
        boolean loginVisible = false;
        // A null navController leaves loginVisible false.
        if (navController != null) {
            NavDestination current = navController.getPage(net.syronix.metatrader4.R.id.content);
            loginVisible = current != null && current.getId() == net.syronix.metatrader4.R.id.nav_otp_bind;
        }
        if (DisplayUtils.isTablet() || !loginVisible) {
            if (serverRecord != null) {
                // Navigate to the login fragment, passing required arguments.
                LoginFragment.navigateToLogin(navController, status, serverRecord, false, true);
            } else {
                LoginFragment.navigateToLogin(navController, ti.getConnectedAccount(), null,false, false);

            }
        }
    }

    public MetaTraderBaseActivity(){
        super();
    }

    /**
     *
     * Display dialog of old client
     */
    public static void showOldClientDialog(final Context context)
    {
        if (context == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(net.syronix.metatrader4.R.string.old_client);
        builder.setPositiveButton(net.syronix.metatrader4.R.string.update_app,
                (dialog, id) -> openMarketForUpdate(context, dialog, id));
        builder.setNegativeButton(net.syronix.metatrader4.R.string.close_app,
                (dialog, id) -> exitApp(dialog, id));
        builder.setCancelable(false);
        try {
            builder.show();
        } catch (WindowManager.BadTokenException ignored) {
        }
    }

    /**
     * Copies symbols and period into the arguments when present. On tablets the trade page is
     * requested first, then the named window. A trade request that names symbols becomes an order
     * request: window trade with symbols EURUSD ends in the order branch of navigateTo. The
     * rewrite changes fr.window in place.
     */
    protected void openRequest(FirstRunInfo fr)
    {
        Bundle bundle = new Bundle();
        if (fr.symbols != null) {
            bundle.putString("symbols", fr.symbols);
        }
        if (fr.period != null) {
            bundle.putString("period", fr.period);
        }
        if (DisplayUtils.isTablet()) {
            navigateTo("trade", bundle);
        }
        if ("trade".equals(fr.window) && !TextUtils.isEmpty(fr.symbols)) {
            fr.window = "order";
        }
        navigateTo(fr.window, bundle);
    }

    /**
     * Subclasses return true to show the old-client dialog during each onStart.
     */
    protected boolean shouldCheckClient()
    {
        return false;
    }

    /**
     * Called from handleTerminalState for states 1 and 2.
     */
    protected void onStateConnecting() {}


    /**
     * Terminal connection state is changed.
     */
    protected void onStateChanged(int state) {}

    /**
     * Called from handleTerminalState for state 0.
     */
    protected void onStateOffline() {}

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        TerminalInstance ti = TerminalInstance.getInstance();
        if (ti != null && pendingTransaction != null) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    ti.publishEvent(2000,
                                    135,
                                    0,
                                    null);
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    switch (pendingTransaction.transactionType) {
                        case 68:
                        case 69:
                        case 70:
                            if (pendingTransaction.orderType == 0) {
                                pendingTransaction.price = pendingTransaction.profit;
                            } else if (pendingTransaction.orderType == 1) {
                                pendingTransaction.price = pendingTransaction.swap;
                            } else {
                                return;
                            }
                            break;
                        default:
                            if (pendingTransaction.orderType == 0) {
                                pendingTransaction.price = pendingTransaction.swap;
                            } else if (pendingTransaction.orderType == 1) {
                                pendingTransaction.price = pendingTransaction.profit;
                            } else {
                                return;
                            }
                            break;
                    }
                    ti.tradeTransaction(pendingTransaction);
                    pendingTransaction = null;
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Each injected hook is attached once the base class has created the activity.
        if (hooks != null) {
            for (LifecycleHook hook : hooks) {
                hook.attach(this);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns whatever super returns and adds no items of its own.
        if (!super.onCreateOptionsMenu(menu)) {
            return false;
        }

        return true;
    }

    @Override
    protected void onDestroy()
    {
        // Removes the two listeners that are not managed by onResume and onPause.
        super.onDestroy();
        TerminalPublisher publisher = TerminalInstance.getInstance();
        if (publisher != null) {
            publisher.unsubscribe((short) 200, actionBarListener);
            publisher.unsubscribe((short) 32760, chartOpenListener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // menu_new_account is consumed here, so it never reaches super.
        switch (item.getItemId()) {
            case net.syronix.metatrader4.R.id.menu_new_account:
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        // Unsubscribes the same eight listeners under the same event ids that onResume subscribed.
        // When a listener is added, both lists must be changed together.
        super.onPause();
        TerminalPublisher publisher = TerminalInstance.getInstance();
        if (publisher == null) {
            return;
        }
        publisher.unsubscribe((short) 1, connectionStateListener);
        publisher.unsubscribe((short) 2, oldClientListener);
        publisher.unsubscribe((short) 3, authListener);
        publisher.unsubscribe((short) 5, invalidServerListener);
        publisher.unsubscribe((short) 2000, requoteListener);
        publisher.unsubscribe((short) 7003, otpBindListener);
        publisher.unsubscribe((short) 7002, otpInvalidListener);
        publisher.unsubscribe((short) 51, loginListener);
    }

    @Override
    protected void onResume()
    {
        // A RuntimeException from super.onResume while restoring state is logged to the journal
        // and swallowed, so the subscriptions below still run.
        try {
            super.onResume();
        } catch (RuntimeException re) {
            Journal.add("Terminal", "Can't restore state: %1$s", re.getMessage());
        }

        TerminalInstance terminal = TerminalInstance.getInstance();
        if (terminal == null) {
            return;
        }

        terminal.subscribe((short) 1, connectionStateListener);
        terminal.subscribe((short) 2, oldClientListener);
        terminal.subscribe((short) 3, authListener);
        terminal.subscribe((short) 5, invalidServerListener);
        terminal.subscribe((short) 2000, requoteListener);
        terminal.subscribe((short) 7003, otpBindListener);
        terminal.subscribe((short) 7002, otpInvalidListener);
        terminal.subscribe((short) 51, loginListener);
        // Replays the current network state with reason 3, so the menu and state hooks match the
        // terminal after a pause. Reason 3 also keeps pending URL-scheme parameters from being
        // applied here.
        handleTerminalState(terminal.networkConnectionState(), 3);
    }

    @Override
    protected void onStart()
    {
        // create returns null when no terminal can be made. super.onStart is still called before
        // finishing, because an Activity must call through to it.
        TerminalPublisher publisher = TerminalInstance.create(this, this);
        if (publisher == null) {
            super.onStart();

            Intent intent = new Intent(this, LoadErrorActivity.class);
            // The message is device-not-supported when storage is mounted and storage-not-mounted
            // otherwise.
            intent.putExtra("message", CrashPaths.isMounted() ? net.syronix.metatrader4.R.string.device_not_supported
                                   : net.syronix.metatrader4.R.string.sdcard_not_mounted);
            startActivity(intent);
            finish();
            return;
        }
        super.onStart();
        if (hooks != null) {
            for (LifecycleHook hook : hooks) {
                hook.attach(this);
            }
        }

        ApiManager.refreshAccount();

        // Each of the two checks below sends the user to LoadErrorActivity with a message and
        // finishes, which skips the chart-open subscription.
        if (!MT4Application.isLoaded()) {
            Intent intent = new Intent(this, LoadErrorActivity.class);
            intent.putExtra("message", net.syronix.metatrader4.R.string.device_not_supported);
            startActivity(intent);
            finish();
            return;
        }

        if (!CrashPaths.isMounted()) {
            Intent intent = new Intent(this, LoadErrorActivity.class);
            intent.putExtra("message", net.syronix.metatrader4.R.string.sdcard_not_mounted);
            startActivity(intent);
            finish();
            return;
        }

        if (shouldCheckClient()) {
            checkClientVersion();
        }

        publisher.subscribe((short) 32760, chartOpenListener);
    }

    @Override
    protected void onStop()
    {
        // Any open action mode is finished and terminal state is saved before the instance is
        // released. release gets true when the activity is only stopping, not finishing.
        super.onStop();
        fragmentHost.cancelDownloads();
        fragmentHost.persistCaches();

        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
        TerminalNews terminal = TerminalInstance.getInstance();
        if (terminal != null) {
            terminal.save();
            ApiManager.wakeWorker();
        }
        TerminalInstance.release(!isFinishing());
    }

    protected void ensureActionBar()
    {
        getActionBar();
    }

    @Override
    public void onNoAccount(TerminalInstance terminalInstance)
    {
        // Navigation is posted to the UI thread because this callback comes from the terminal.
        // Tablets do not open the accounts page.
        if (!DisplayUtils.isTablet()) {
            runOnUiThread(() -> openAccounts());
        }
    }

	/**
	 * Set the activity title with a custom typeface.
	 * @param title - string for the action bar title
	 */
    @Override
    public void setTitle(CharSequence title)
    {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        if (title == null) {
            actionBar.setTitle((CharSequence)null);
            return;
        }
        Typeface f = TypefaceCache.getTypeface(2, this);
        SpannableString text = new SpannableString(title);
        int length = text.length();
        if (length > 0) {
            text.setSpan(new FontSpan(f), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        actionBar.setTitle(text);
    }

	/**
	 * Set the activity title
	 * @param title - string for the action bar title
	 */
    @Override
    public void setTitle(int title)
    {
        setTitle(getString(title));
    }

	/**
	 * Start an action mode, finishing the previous one
	 * @param callback - {@link android.view.ActionMode.Callback}
	 * @return {@link android.view.ActionMode}
	 */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback)
    {
        if (actionMode != null) {
            actionMode.finish();
        }
        actionMode = new ActionModeMenu(this, getToolbar(),
                callback, getToolbar().isVisible(), net.syronix.metatrader4.R.id.button_done,
                net.syronix.metatrader4.R.id.action_mode_left,
                net.syronix.metatrader4.R.id.action_buttons, net.syronix.metatrader4.R.drawable.customtitle_icon) {
            @Override
            public void finish()
            {
                actionMode = null;
                super.finish();
            }
        };
        return actionMode;
    }

    /**
     * Handles a change of the network connection state.
     */
    protected void handleTerminalState(int networkState, int reason)
    {
        // State 3 applies pending URL-scheme parameters only when reason is not 3, saves the
        // connected account as Main.LastAccount and resets the symbols. State 0 calls
        // onStateOffline, and states 1 and 2 call onStateConnecting. After every state the menu is
        // invalidated and onStateChanged runs last.
        TerminalInstance terminal;
        switch (networkState) {
            case 3:
                terminal = TerminalInstance.getInstance();
                if (terminal != null) {
                    FirstRunInfo fr = UrlSchemeHandler.getPendingParams();
                    if (fr != null && reason != 3) {
                        if (UrlSchemeHandler.applyParams(terminal, fr)) {
                            openRequest(fr);
                        }
                    }
                    Settings.putLong("Main.LastAccount", terminal.getConnectedAccount());
                }
                resetSymbols();
                invalidateOptionsMenu();
                break;
            case 0:
                if (reason == 3) {
                    invalidateOptionsMenu();
                }
                onStateOffline();
                break;
            case 1:
            case 2:
                if (reason == 3) {
                    invalidateOptionsMenu();
                }
                onStateConnecting();
                break;
        }
        invalidateOptionsMenu();
        onStateChanged(networkState);
    }

    @Override
    public void onAccountFound(final TerminalInstance terminal, final long account, final String server)
    {
        // Needs a positive account, a terminal and a server name; otherwise the callback is
        // ignored.
        if (account > 0 && terminal != null && server != null) {
            runOnUiThread(() -> openLoginFromUrl(terminal, server, account));
        }
    }

    protected  void checkClientVersion()
    {
        showOldClientDialog(this);
    }

    /**
     * Navigate to requested position.
     *
     * @param position - route name: chart, order or trade.
     * @param args     - Bundle with arguments.
     */
    protected void navigateTo(final String position, final Bundle args)
    {
        final NavOptions options = new NavOptions.Builder()
                .setPopUpTo(0, true).build();
        int contentId = net.syronix.metatrader4.R.id.content;
        TerminalSelected ts = TerminalInstance.getInstance();
        if (position == null || ts == null) {
            navController.requestPage(contentId, net.syronix.metatrader4.R.id.nav_quotes, args, options);
            return;
        }
        if (DisplayUtils.isTablet()) {
            navController.isActive();
        }
        switch (position) {
            case "chart":
                if (DisplayUtils.isTablet()) {
                    contentId = net.syronix.metatrader4.R.id.content_right;
                }
                navController.sendCommand(contentId, net.syronix.metatrader4.R.id.nav_chart, args);
                break;
            case "trade":
                navController.requestPage(contentId, net.syronix.metatrader4.R.id.nav_trade, args, options);
                break;
            case "order":
                if (this instanceof TradeFragment.TradeActionListener) {
                    SelectedFragment.SelectedActionListener selected = (SelectedFragment.SelectedActionListener) this;
                    String sym = args == null ? null : args.getString("symbols");
                    // The MQString is released after the tradability check on both paths through
                    // this branch.
                    MQString symbol = new MQString();
                    if (sym != null) {
                        symbol.addString(sym);
                    }
                    if (!ts.selectedIsTradable(symbol)) {
                        navController.requestPage(contentId, net.syronix.metatrader4.R.id.nav_trade, args, options);
                    } else {
                         symbolSelector.newOrder(sym);
                    }
                    symbol.release();
                }
                break;
            default:
                navController.requestPage(contentId, net.syronix.metatrader4.R.id.nav_quotes, args, options);
                break;
        }
    }

    @Override
    public void onRestored(final TerminalInstance terminalInstance)
    {
        runOnUiThread(() -> onTerminalChanged(terminalInstance));
    }

	/** Start the load task unless it is already pending or running */
    public void startLoadTask()
    {
        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadTask = new LoadTask(getResources());
        }
        if (loadTask.getStatus() == AsyncTask.Status.PENDING) {
            loadTask.execute();
        }
    }

    protected void resetSymbols()
    {
        symbolSelector.reset();
    }

    /**
     * Text style with specified typeface.
     */
    public static class FontSpan extends MetricAffectingSpan
    {
        private final Typeface typeface;
        private final int textSize;

        public FontSpan(Typeface tf)
        {
            typeface = tf;
            textSize = -1;
        }

        public FontSpan(Typeface tf, int size)
        {
            typeface = tf;
            textSize = size;
        }


        @Override
        public void updateDrawState(TextPaint ds)
        {
            if (textSize >= 0) {
                ds.setTextSize(textSize);
            }
            ds.setTypeface(typeface);
            // Subpixel text is added to the paint's existing flags rather than replacing them.
            ds.setFlags(ds.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        @Override
        public void updateMeasureState(TextPaint paint)
        {
            if (textSize >= 0) {
                paint.setTextSize(textSize);
            }
            paint.setTypeface(typeface);
            paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }
}
