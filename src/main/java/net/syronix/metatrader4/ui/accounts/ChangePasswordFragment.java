/*
 * Screen where the user changes the master or investor password of the connected account. Each
 * edit to the three password fields runs updateValidation, which shows or hides the error views
 * and enables the change button only when every check passes. Pressing the button queues a request
 * with the terminal and keeps the button disabled. The result then arrives through resultListener,
 * which onStart subscribes under code 8001 and onStop unsubscribes. A success shows a dialog and
 * hands control to the navigator; a failure shows a dialog and runs validation again.
 */
package net.syronix.metatrader4.ui.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

import net.syronix.common.ui.PasswordWidget;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalAccounts;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalNetwork;
import net.syronix.metatrader4.terminal.TerminalPublisher;

import unnamed.ClipboardUtils;
import unnamed.LanguageCodeHelper;
import unnamed.PageController;
import unnamed.ScreenNavigator;

public class ChangePasswordFragment extends ChangePasswordHiltBase implements TextWatcher, AdapterView.OnItemSelectedListener
{
    /**
     * Used when a password change succeeds.
     */
    PageController navigator;

    /**
     * Receives the terminal's reply to the password change. The same instance is passed to
     * subscribe and unsubscribe, so it must stay one object for the fragment's lifetime.
     */
    private final ScreenNavigator resultListener = new ScreenNavigator()
    {
        @Override
        public void navigateTo(final int route, final int destId, final Object args) {
            // If the fragment is no longer attached, the activity is null and the reply is dropped
            // without a dialog.
            final Activity parent = getActivity();
            if (parent != null) {
                // The reply is moved to the UI thread because handleResult shows a dialog and
                // changes views.
                parent.runOnUiThread(() -> handleResult(route, parent));
            }
        }

        // The route value carries the result: 1 means success and any other value means failure.
        private void handleResult(int result, Activity parent) {
            // Clearing the pending flag before validation runs lets the change button be enabled
            // again after a failure.
            passwordChanged = false;
            final boolean isOk = (result == 1);

            showResultDialog(parent, isOk);
            // Here `this` is the anonymous listener, not the fragment, so the listener itself is
            // passed to handleEvent.
            if (isOk)
                navigator.handleEvent(this);
            else
                updateValidation();
        }
    };
    /**
     * True while a request is queued and its reply has not come back. updateValidation starts from
     * its negation, so the button stays disabled until the reply arrives.
     */
    private boolean passwordChanged = false;
    /**
     * Set in onViewCreated. While it is null, validation does nothing.
     */
    private View changeButton = null;

    public ChangePasswordFragment()
    {
        super(true);
    }

    /**
     * Show password change result dialog.
     */
    private void showResultDialog(Context ctx, boolean isSuccess)
    {
        // Without a context no dialog can be built, so nothing is shown.
        if (ctx == null)
            return;

        TerminalNetwork trm = TerminalInstance.getInstance();
        // With no terminal the login number shown is 0.
        long login = (trm == null) ? 0 : trm.getConnectedAccount();

        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        Locale locale = LanguageCodeHelper.getLocale();

        String message;
        if (isSuccess) {
            // The success and failure texts are format strings that take the login number,
            // formatted in the app's chosen locale.
            message = String.format(locale, ctx.getString(R.string.change_password_success), login);
        } else {
            message = String.format(locale, ctx.getString(R.string.change_password_fail), login);
        }
        builder.setMessage(message);
        builder.setTitle(R.string.otp_change_password);
        builder.setPositiveButton(R.string.ok, null);
        builder.create().show();
    }

    /**
     * Get text for TextView with specified ID.
     */
    private CharSequence readText(View parent, int id)
    {
        // A missing view yields an empty string, so callers never get null.
        EditText input = parent.findViewById(id);
        return input == null ? "" : input.getText().toString();
    }

    /**
     * Validate passwords again and disable 'change' button if there is an error.
     */
    private void updateValidation()
    {
        View parent = getView();
        // A queued request forces the result to invalid, whatever the fields hold.
        boolean valid = !passwordChanged;

        // Before the view exists, or before the button is found, there is nothing to update.
        if (parent == null || changeButton == null)
            return;

        CharSequence currentPassword = readText(parent, R.id.current_password);
        CharSequence newPassword = readText(parent, R.id.new_password);
        CharSequence newPasswordConfirm = readText(parent, R.id.new_password_confirm);

        // The strength indicator is given every edit of the new password, even when other checks
        // fail.
        PasswordWidget pi = parent.findViewById(R.id.password_indicator);
        if (pi != null) {
            pi.setPassword(newPassword.toString());
            pi.invalidate();
        }
        View errorView = parent.findViewById(R.id.error_password_empty);
        // Each check sets its own error view and clears valid on failure. All checks run, so every
        // current error is shown at once.
        if (TextUtils.isEmpty(currentPassword)) {
            errorView.setVisibility(View.VISIBLE);
            valid = false;
        } else
            errorView.setVisibility(View.INVISIBLE);
        errorView = parent.findViewById(R.id.error_password_empty);
        if (TextUtils.isEmpty(newPassword)) {
            errorView.setVisibility(View.VISIBLE);
            valid = false;
        } else {
            errorView.setVisibility(View.INVISIBLE);
            valid = valid && true;
        }
        errorView = parent.findViewById(R.id.error_password_weak);
        // Strength is judged by ClipboardUtils.isStrongPassword on the new password only.
        if (!ClipboardUtils.isStrongPassword(newPassword)) {
            errorView.setVisibility(View.VISIBLE);
            valid = false;
        } else {
            errorView.setVisibility(View.INVISIBLE);
            valid = valid && true;
        }
        errorView = parent.findViewById(R.id.error_password_match);
        if (!newPassword.toString().equals(newPasswordConfirm.toString())) {
            errorView.setVisibility(View.VISIBLE);
            valid = false;
        } else {
            // The mismatch error is hidden with GONE and frees its space. The other errors use
            // INVISIBLE and keep theirs.
            errorView.setVisibility(View.GONE);
            valid = valid && true;
        }
        changeButton.setEnabled(valid);
    }

    private void onChangeClicked(View view)
    {
        submitPasswordChange();
    }

    /**
     * Send change password request and process the result.
     */
    public void submitPasswordChange()
    {
        // Change password
        View parent = getView();
        // The terminal is read as its TerminalAccounts view so that it can send the change
        // request.
        TerminalAccounts terminal = TerminalInstance.getInstance();
        if (parent == null || terminal == null) {
            return;
        }

        Spinner passwordType = parent.findViewById(R.id.password_type_spinner);
        if (passwordType == null) {
            return;
        }
        // Spinner position 0 is the master password and any other position is the investor one.
        // This matches the order in which onViewCreated fills the adapter.
        boolean investor = passwordType.getSelectedItemPosition() != 0;
        String currentPassword = readText(parent, R.id.current_password).toString();
        String newPassword = readText(parent, R.id.new_password).toString();

        // A true return only means the request was queued. The outcome comes later through
        // resultListener.
        if (terminal.accountsChangePassword(investor ? 1 : 0, currentPassword, newPassword)) {
            // Queued -> wait for callback
            passwordChanged = true;
            // Disabled at once so a second tap cannot queue a duplicate request while the first is
            // pending.
            changeButton.setEnabled(false);
        } else {
            // Failed to queue -> signal error
            showResultDialog(parent.getContext(), false);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        return inflater.inflate(
                R.layout.fragment_change_password, container, false);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        updateValidation();
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
    }

    /**
     * Runs each time the screen becomes visible.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        hideNavigation();

        TerminalInstance trm = TerminalInstance.getInstance();
        setTitleRes(R.string.change_password);
        // With no terminal, or with a connection state below 2, the subtitle is cleared and the
        // method returns early. In that case the fields are not cleared and no result subscription
        // is made.
        if (trm == null || trm.networkConnectionState() < 2) {
            setSubtitle(null);
            return;
        }

        // Subtitle is the login, followed by the account name when there is one, for example
        // "12345, John".
        StringBuilder sb = new StringBuilder();
        sb.append(trm.getConnectedAccount());
        if (!TextUtils.isEmpty(trm.getAccountName())) {
            sb.append(", ").append(trm.getAccountName());
        }
        setSubtitle(sb.toString());

        // Clear the password fields
        View parent = getView();
        // Setting each field to an empty string fires afterTextChanged, so validation runs again
        // and the button starts disabled.
        if (parent != null) {
            TextView input = parent.findViewById(R.id.current_password);
            if (input != null) {
                input.setText("");
            }
            input = parent.findViewById(R.id.new_password);
            if (input != null) {
                input.setText("");
            }
            input = parent.findViewById(R.id.new_password_confirm);
            if (input != null) {
                input.setText("");
            }
        }
        // Paired with the unsubscribe in onStop. Replies that arrive while the screen is stopped
        // are not delivered to this fragment.
        trm.subscribe((short) 8001, resultListener);
    }

    @Override
    public void onItemSelected(
            AdapterView<?> adapterView,
            View selectedView,
            int i,
            long l)
    {
        View parent = getView();
        EditText password = null;
        if (parent != null) {
            password = parent.findViewById(R.id.new_password);
        }
        if (password != null) {
            // The new-password hint follows the chosen type: position 0 shows the master hint and
            // any other position shows the investor hint.
            password.setHint(i == 0
                    ? R.string.new_master_password_hint
                    : R.string.new_investor_password_hint);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {

    }

    @Override
    public void onStop() {
        super.onStop();
        TerminalPublisher trm = TerminalInstance.getInstance();
        if (trm != null) {
            // Unsubscribes the same listener instance that onStart subscribed.
            trm.unsubscribe((short) 8001, resultListener);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The two entries are added in a fixed order, master first and investor second.
        // submitPasswordChange and onItemSelected depend on these positions.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        arrayAdapter.add(getString(R.string.change_master_password));
        arrayAdapter.add(getString(R.string.change_investor_password));
        Spinner spinner = view.findViewById(R.id.password_type_spinner);
        if (spinner != null) {
            spinner.setAdapter(arrayAdapter);
            spinner.setOnItemSelectedListener(this);
        }
        EditText text = view.findViewById(R.id.new_password);
        if (text != null) {
            // All three password fields are watched, so an edit to any of them re-runs validation.
            text.addTextChangedListener(this);
        }
        text = view.findViewById(R.id.current_password);
        if (text != null) {
            text.addTextChangedListener(this);
        }
        text = view.findViewById(R.id.new_password_confirm);
        if (text != null) {
            text.addTextChangedListener(this);
        }
        // Kept in a field because updateValidation and submitPasswordChange change its enabled
        // state.
        changeButton = view.findViewById(R.id.change_password_button);
        if (changeButton != null) {
            changeButton.setOnClickListener(this::onChangeClicked);
        }
    }
}
