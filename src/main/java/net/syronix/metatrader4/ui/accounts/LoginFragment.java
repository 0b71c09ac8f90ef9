/*
 * Login form that either signs in to an account the terminal already knows or adds a new account
 * on a given server. onViewCreated reads the fragment arguments, finds any stored AccountRecord,
 * fills the form through fillForm and, when asked, starts a broker lookup that can end the screen
 * for limited-access brokers. On submit, onSubmit sends saved accounts to submitSavedAccount and
 * everything else to submitNewLogin. Both paths check the input and then call saveAccountAndExit,
 * which passes any one-time password to the terminal, adds and connects a new account, and returns
 * to the accounts page. For a saved account whose server hash is not yet known, the connection
 * waits until fetchServerThen has registered the broker data.
 */
package net.syronix.metatrader4.ui.accounts;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.navigation.fragment.NavHostFragment;

import java.util.List;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.network.BrokerInfo;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalServers;
import net.syronix.metatrader4.terminal.UrlSchemeHandler;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.AccountRecord;
import net.syronix.metatrader4.types.ServerRecord;

import unnamed.BrokerRepository;
import unnamed.DisplayUtils;
import unnamed.FirstRunInfo;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavOptions;
import unnamed.PageController;
import unnamed.ResultOrErrorCallback;
import unnamed.ResultCallback5;
import unnamed.ApiManager;
import unnamed.ServerList;


/**
 * Login form for an existing or a new account.
 *
 * Fragment arguments:
 *  - "login": account number
 *  - "label": server record
 *  - "needOTP": show the one-time password field
 *  - "checkLimitedAccess": check whether the broker has limited access
 */
public class LoginFragment extends LoginHiltBase
{
    /**
     * An empty filter set, which restores normal editing when the login field is editable.
     */
    private final static InputFilter[] noFilters = new InputFilter[0];
    /**
     * Blocks every change to the text. An insertion, where source is non-empty, is replaced by "".
     * A deletion, where source is empty, returns the span of dest being replaced, so that span is
     * kept.
     */
    private final static InputFilter   digitFilter = new InputFilter()
    {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            return (source.length() < 1) ? dest.subSequence(dstart, dend) : "";
        }
    };
    /**
     * Applied to the login field when it shows a known account, together with disabling it.
     */
    private final static InputFilter[] digitsFilters = new InputFilter[] { digitFilter };

    PageController navigator;
    /**
     * Used to look up broker data by server name or title.
     */
    BrokerRepository brokerService;

    /**
     * Hash of the server from the "label" argument. It stays null when a stored account was found,
     * which tells saveAccountAndExit not to add an account.
     */
    private byte[] serverHash;
    /**
     * False only when the "login" argument is present and "login_exist" is true or missing.
     * onSubmit uses the saved-account path only when this is false and account is set.
     */
    private boolean newLogin = true;
    /**
     * From the "checkLimitedAccess" argument.
     */
    private boolean checkLimitedAccess;
    /**
     * The stored record for the "login" argument, or null when the terminal has none.
     */
    private AccountRecord account = null;
    /**
     * Set only when "login" is given and no stored account matches. Only then can the
     * limited-access check run.
     */
    private ServerRecord serverRecord;
    private FirstRunInfo session = null;
    /**
     * Progress view that stays visible while the limited-access lookup runs.
     */
    private View loaderView;

    /**
     * Reports whether the first broker found for the server title has limited access. Any error,
     * an empty list or a null first entry gives false.
     */
    private void fetchLimitedAccess(final ServerRecord server,
                                    final ResultCallback5<Boolean> callback)
    {
        brokerService.searchBrokers(server.title, new ResultOrErrorCallback<List<BrokerInfo>>()
        {
            // Starts false, so the error path reports false.
            boolean limitedAccess = false;
            @Override
            public void onError(Exception exception)
            {
                if (callback != null)
                    callback.onResult(limitedAccess);
            }

            @Override
            public void onSuccess(List<BrokerInfo> results)
            {
                // Only the first search result counts.
                if (results != null && !results.isEmpty()) {
                    BrokerInfo brokerInfo = results.get(0);
                    limitedAccess = brokerInfo != null && brokerInfo.limitedAccess;
                }
                if (callback != null)
                    callback.onResult(limitedAccess);
            }
        });
    }

    /**
     * Deferred connect used after the broker lookup. It always connects with the login of the
     * stored account field.
     */
    private void storePassword(TerminalInstance terminal, String password, boolean isSavePassword)
    {
        terminal.connectWithPassword(account.login, password, isSavePassword);
    }

    /**
     * Returning false leaves the touch unconsumed, so the hint view still handles it normally. The
     * label and event arguments are not used.
     */
    private static boolean focusLoginOnTouch(View view, View label, MotionEvent motionEvent)
    {
        if (view != null) {
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, 0);
            }
        }
        return false;
    }

    private static boolean focusPasswordOnTouch(View view, View label, MotionEvent motionEvent)
    {
        if (view != null) {
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, 0);
            }
        }
        return false;
    }

    /**
     * Runs when the limited-access lookup ends. It hides the loader in both cases.
     */
    private void onLimitedAccessResult(final Boolean isLimited)
    {
        setLoading(false);
        // For a limited broker, the server name is recorded in ServerList, a journal line and a
        // toast follow, and the navigator is told to leave this screen.
        if (isLimited) {
            ServerList.markLimitedAccess(serverRecord.name);
            Journal.add("Login", "Broker " + serverRecord.title + " has limited access");
            Toast.makeText(getContext(),
                    R.string.auth_failed,
                    Toast.LENGTH_SHORT).show();
            navigator.handleEvent(this);
        }
    }

    private void onLoginClicked(View view) {
        onSubmit();
    }

    /**
     * Checks the password of a stored account and then connects.
     */
    private void submitSavedAccount()
    {
        View parent = getView();
        if (parent == null)
            return;
        CheckBox savePassword = parent.findViewById(R.id.save_password);
        if (savePassword == null)
            return;
        // Read before the checks so that the deferred connect below uses the same choice.
        boolean isSavePassword = savePassword.isChecked();

        EditText password = parent.findViewById(R.id.password);
        String passwdString = password.getText().toString();
        // When the password is saved, the field was prefilled with the eight-NUL placeholder from
        // onViewCreated. Left unchanged, it stands for the stored password.
        if (account.passwordSaved) {
            if (!(passwdString.equals("\000\000\000\000\000\000\000\000"))) {
                if (TextUtils.isEmpty(passwdString)) {
                    Toast.makeText(getActivity(),
                            R.string.password_required,
                            Toast.LENGTH_SHORT).show();
                    password.requestFocus();
                    return;
                }
                // Text that starts with a NUL character but is not the full placeholder is
                // rejected with auth_failed, for example when part of the placeholder was deleted.
                if (passwdString.length() > 0
                        && passwdString.charAt(0) == 0
                        && !passwdString.equals("\000\000\000\000\000\000\000\000")) {
                    Toast.makeText(getActivity(),
                            R.string.auth_failed,
                            Toast.LENGTH_SHORT).show();
                    password.requestFocus();
                    return;
                }
            } else {
                // The unchanged placeholder becomes null, so the placeholder text is never sent as
                // a password.
                passwdString = null;
            }
        } else {
            // Show error message and highlight password edit
            if (TextUtils.isEmpty(passwdString)) {
                Toast.makeText(getActivity(),
                        R.string.password_required,
                        Toast.LENGTH_SHORT).show();
                password.requestFocus();
                return;
            }
            if (passwdString.length() > 0
                    && passwdString.charAt(0) == 0
                    && !passwdString.equals("\000\000\000\000\000\000\000\000")) {
                Toast.makeText(getActivity(),
                        R.string.auth_failed,
                        Toast.LENGTH_SHORT).show();
                password.requestFocus();
                return;
            }
        }
        // serverHash is null here, so saveAccountAndExit skips adding the account and only passes
        // the OTP and navigates. It runs first, so the terminal has the OTP before connecting.
        saveAccountAndExit(null, account.login, passwdString, isSavePassword);
        TerminalInstance terminal = TerminalInstance.getInstance();
        if (terminal != null) {
            // Copied into a final local so the lambda can capture it.
            final String savePass = passwdString;
            // When the server's hash is not known yet, broker data is fetched first and the
            // connection is made in the callback.
            if (terminal.getServerHash(account.server) == null)
                fetchServerThen(account.server, () -> storePassword(terminal, savePass, isSavePassword));
            else
                terminal.connectWithPassword(account.login, passwdString, isSavePassword);
        }
    }

    /**
     * Checks a typed login and password and adds the account through saveAccountAndExit with the
     * server hash from the arguments.
     */
    private void submitNewLogin()
    {
        View parent = getView();
        if (parent == null)
            return;

        CheckBox savePassword = parent.findViewById(R.id.save_password);
        if (savePassword == null)
            return;
        boolean isSavePassword = savePassword.isChecked();

        EditText loginText = parent.findViewById(R.id.login);
        String loginString = loginText.getText().toString();
        if (TextUtils.isEmpty(loginString)) {
            Toast.makeText(getActivity(), R.string.login_required, Toast.LENGTH_SHORT).show();
            loginText.requestFocus();
            return;
        }

        long nLogin;
        try {
            // Only numbers within int range are accepted. For example "3000000000" fails to parse
            // and shows incorrect_login, although the variable is a long.
            nLogin = Integer.parseInt(loginString);
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(),
                    R.string.incorrect_login,
                    Toast.LENGTH_SHORT).show();
            loginText.requestFocus();
            return;
        }

        EditText password = parent.findViewById(R.id.password);
        String passwdString = password.getText().toString();
        // Show error message and highlight password edit
        if (TextUtils.isEmpty(passwdString)) {
            Toast.makeText(getActivity(),
                    R.string.password_required,
                    Toast.LENGTH_SHORT).show();
            password.requestFocus();
            return;
        }
        // Unlike the saved path, no NUL-prefix check is made here.
        saveAccountAndExit(serverHash,
                nLogin,
                passwdString, isSavePassword);
    }

    private void onSubmit()
    {
        // A stored account with login_exist true goes the saved path. If no record was found, the
        // new-login path is used even when login_exist was set.
        boolean isSavedAccount = !newLogin && account != null;

        if (isSavedAccount)
            submitSavedAccount();
        else
            submitNewLogin();
    }

    /**
     * Fills the views from the given values. It also sets the save-password check and wires the
     * login button.
     */
    private void fillForm(View form,
                          ServerRecord server,
                          String login,
                          String password,
                          boolean savePassword,
                          boolean isOtp)
    {
        // An empty login leaves the field as the layout defines it, including its filters and
        // input type.
        if (!TextUtils.isEmpty(login)) {
            EditText loginEdit = form.findViewById(R.id.login);
            loginEdit.setText(login);
            // A known login is locked: all edits are blocked, focus and input are disabled, and
            // the text is greyed.
            if (!newLogin) {
                loginEdit.setFilters(digitsFilters);
                loginEdit.setFocusable(false);
                loginEdit.setEnabled(false);
                loginEdit.setInputType(InputType.TYPE_NULL);
                loginEdit.setTextColor(getResources().getColor(R.color.hint_text));
            } else {
                loginEdit.setFilters(noFilters);
                loginEdit.setFocusable(true);
                loginEdit.setEnabled(true);
                loginEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        }
        // A non-empty password is put in the field as is, including the saved-password
        // placeholder.
        if (!TextUtils.isEmpty(password))
            ((EditText) form.findViewById(R.id.password)).setText(password);

        // Show OTP box if the server asks for it
        View otpBox = form.findViewById(R.id.otp_box);
        if (otpBox != null)
            otpBox.setVisibility(isOtp ? View.VISIBLE : View.GONE);

        if (server != null) {
            ((TextView)form.findViewById(R.id.server_name)).setText(server.name);
            ((TextView)form.findViewById(R.id.server_title)).setText(server.title);
            ApiManager.setServerIcon((ImageView)form.findViewById(R.id.icon), server, false);
        }
        // Extra left padding of 5 dp, rounded. At density 2.0 this is 2.0*5+0.5 = 10.5, which
        // becomes 10 px.
        float dc = getResources().getDisplayMetrics().density;

        CheckBox savePasswordCheck = form.findViewById(R.id.save_password);
        savePasswordCheck.setChecked(savePassword);
        savePasswordCheck.setPadding(savePasswordCheck.getPaddingLeft() + (int)(dc * 5.0F + 0.5F),
                savePasswordCheck.getPaddingTop(),
                savePasswordCheck.getPaddingRight(),
                savePasswordCheck.getPaddingBottom());

        Button btn = form.findViewById(R.id.login_button);
        if (btn != null) {
            btn.setOnClickListener(this::onLoginClicked);
        }
    }

    /**
     * Go to the login screen for the given account and server.
     */
    public static void navigateToLogin(PageController controller, long loginNumber, ServerRecord server, boolean isOTP, boolean checkLimitedAccess)
    {
        // With no controller there is nowhere to navigate, so the call does nothing.
        if (controller == null)
            return;

        // Navigate to login screen
        Bundle bundle = new Bundle();
        bundle.putLong("login", loginNumber);
        bundle.putParcelable("label", server);
        bundle.putBoolean("needOTP", isOTP);
        bundle.putBoolean("checkLimitedAccess", checkLimitedAccess);

        // Tablets open the login in the dialog container and phones in the main content area.
        controller.sendCommand(DisplayUtils.isTablet() ? R.id.content_dialog : R.id.content, R.id.nav_login, bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    private void setLoading(boolean state)
    {
        if (loaderView != null) {
            loaderView.setVisibility(state ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fetch broker information for the server, then run the task.
     */
    private void fetchServerThen(String serverName, Runnable then)
    {
        // Registers the first broker found with the terminal and then runs the task. The task also
        // runs on error or when nothing is found, so a connection is always attempted.
        brokerService.searchBrokers(serverName, new ResultOrErrorCallback<List<BrokerInfo>>()
        {
            @Override
            public void onError(Exception exception)
            {
                if (then != null)
                    then.run();
            }

            @Override
            public void onSuccess(List<BrokerInfo> results)
            {
                if (results != null && !results.isEmpty()) {
                    TerminalServers trm = TerminalInstance.getInstance();
                    if (trm != null) {
                        trm.addBrokerServer(results.get(0));
                    }
                }
                if (then != null)
                    then.run();
            }
        });
    }

    /**
     * The account parameter is the login number and hides the field of the same name here.
     */
    public void saveAccountAndExit(byte[] serverHash, long account, String password, boolean isSavePassword)
    {
        TerminalInstance trm = TerminalInstance.getInstance();

        // Pass the one-time password to the terminal if requested
        if (trm != null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // The OTP text is sent only when the arguments asked for it. It is sent before any
                // connect below, so the terminal has it first.
                if (bundle.getBoolean("needOTP", false)) {
                    View parent = getView();
                    if (parent != null) {
                        TextView otpString = parent.findViewById(R.id.otp);
                        if (otpString != null) {
                            trm.accountsOTPSet(otpString.getText().toString());
                        }
                    }
                }
            }
        }

        // Persist account data into the settings
        if (trm != null && serverHash != null) {
            // The account's label is its login number as text.
            MQString serverName = new MQString();
            serverName.addString(Long.toString(account));
            // Connects only once the account is added. The password is stored only when saving is
            // checked.
            if (trm.accountsAdd(serverHash, serverName, account, isSavePassword ? password : null)) {
                trm.connectWithPassword(account, password, isSavePassword);
            }
            // Released after accountsAdd has used it, whether or not the add succeeded.
            serverName.release();
        }
        // Cleanup navigation stack and go to the account list
        NavBackStackEntry previousEntry = NavHostFragment.findNavController(this).getPreviousBackStackEntry();
        if (previousEntry != null) {
            previousEntry.getSavedStateHandle().set("result", account);
        }
        // Pops back to the accounts page, removing it too, before opening it again. This leaves
        // one accounts page on the stack with the login screen gone.
        final NavOptions navOptions = new NavOptions.Builder()
                .setPopUpTo(R.id.nav_accounts, true)
                .build();

        navigator.requestPage(R.id.content, R.id.nav_accounts, null, navOptions);
    }

    @Override
    public void onStart() {
        super.onStart();
        hideNavigation();
        // Uses the "is_demo" argument to choose the title. The arguments are read without a null
        // check here.
        setTitleRes(getArguments().getBoolean("is_demo", false)
                ? R.string.open_demo_account_title
                : R.string.login_with_existing_account_short_title);
        setSubtitle(getString(R.string.login_activity_title));
        // onViewCreated runs earlier and set session to null, so the pending URL-scheme parameters
        // read here are what remain in it.
        session = UrlSchemeHandler.getPendingParams();
        UrlSchemeHandler.handleParams(null, false);
    }

    @Override
    public void onViewCreated(View parent, Bundle savedInstanceState) {
        super.onViewCreated(parent, savedInstanceState);

        // Extract arguments
        session = null;
        Bundle arguments = getArguments();
        TerminalInstance trm = TerminalInstance.getInstance();
        // Without arguments or a terminal the form stays empty, and the touch helpers and loader
        // are not set up.
        if (arguments == null || trm == null) {
            return;
        }

        checkLimitedAccess = arguments.getBoolean("checkLimitedAccess", false);

        if (arguments.containsKey("login")) {
            // A missing "login_exist" counts as true, which makes this a saved-account login.
            newLogin = !arguments.getBoolean("login_exist", true);
            // A login of 0 fills the field with an empty string.
            long loginValue = arguments.getLong("login", 0);
            //
            // Try to find the account and fill the form.
            AccountRecord accountRecord = trm.accountsGet(loginValue);
            // The field is set even when null, and onSubmit checks for that.
            account = accountRecord;
            if (accountRecord != null) {
                ServerRecord server = trm.seversGetForAccount(accountRecord.login);
                final String loginString   = Long.toString(loginValue);
                // A saved password is shown as eight NUL characters. submitSavedAccount recognises
                // this exact text and sends null instead.
                final String password = account.passwordSaved ? "\000\000\000\000\000\000\000\000" : null;
                fillForm(parent, server, loginString, password, account.passwordSaved, arguments.getBoolean("needOTP", false));
            } else {
                ServerRecord server = (ServerRecord)arguments.getParcelable("label");
                serverRecord = server;
                // Without a server in the arguments there is nothing to log in to, so the rest of
                // setup is skipped.
                if (serverRecord == null) {
                    return;
                }
                serverHash = serverRecord.hash;
                fillForm(parent, server, loginValue == 0 ? "" : Long.toString(loginValue), null, false, arguments.getBoolean("needOTP", false));
            }
            //
            // Set Focus
            if (account == null || !account.passwordSaved) {
                // The password field gets focus unless a saved password is already filled in.
                parent.findViewById(R.id.password).requestFocus();
            }
        } else {
            // With no "login" argument the form opens for a new login, with save-password checked,
            // and serverRecord stays unset.
            ServerRecord server = (ServerRecord)getArguments().getParcelable("label");
            if (server != null) {
                serverHash = server.hash;
                fillForm(parent, server, null, null, true, arguments.getBoolean("needOTP", false));
            }
        }

        View loginHint = parent.findViewById(R.id.login_hint);
        View loginText = parent.findViewById(R.id.login);
        View passwordHint = parent.findViewById(R.id.password_hint);
        View passwordText = parent.findViewById(R.id.password);
        loaderView = parent.findViewById(R.id.loader);

        // Touching a hint focuses its text field and opens the soft keyboard.
        if (loginHint != null)
            loginHint.setOnTouchListener((v, event) -> focusLoginOnTouch(loginText, v, event));
        if (passwordHint != null)
            passwordHint.setOnTouchListener((v, event) -> focusPasswordOnTouch(passwordText, v, event));

        // Runs only when the arguments ask for it and serverRecord was set, which is the
        // new-account path with a "label" server.
        if (checkLimitedAccess && serverRecord != null) {
            setLoading(true);
            fetchLimitedAccess(serverRecord, this::onLimitedAccessResult);
        }
    }
}
