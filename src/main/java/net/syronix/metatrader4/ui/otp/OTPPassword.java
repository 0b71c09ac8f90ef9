/*
 * Numeric keypad screen that either asks for the existing one-time code or walks the user through
 * changing it, chosen by OTPPasswordMode built from the fragment arguments. Key clicks feed digits
 * into PassDots; when it reports a full entry, onFilled checks or records the code through the
 * TerminalAccounts instance and moves the state, which updateViewTexts turns into header and
 * notice texts. A change takes up to three entries in order: current code (only when one is set),
 * new code, then the new code again. A passed check or completed change navigates to the OTP
 * screen with OTPSecurity.Checked set.
 */
package net.syronix.metatrader4.ui.otp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import java.util.Arrays;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalAccounts;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.ui.widgets.PassDots;

import unnamed.OTPPasswordMode;
import unnamed.PageController;

public class OTPPassword extends OTPPasswordBase implements View.OnClickListener, PassDots.OnFilledListener {
    /**
     * Screen states: each picks the header and notice texts in updateViewTexts, and in change mode
     * marks which step onFilled has reached.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_CIS_IN_ERROR = 1;
    private static final int STATE_SET_PASS = 2;
    private static final int STATE_REPEAT_PASS = 3;
    private static final int STATE_NOT_EQUAL = 4;

    /**
     * Current code, kept once it passes accountsOTPCheck so retries of the new code do not ask for
     * it again; stays null when no code is set and is then passed as null to accountsOTPPassword.
     */
    char[] firstPassword = null;
    /**
     * First entry of the new code; cleared on a mismatch so the next filled code counts as a fresh
     * first entry.
     */
    char[] confirmPassword = null;
    int state = STATE_NONE;

    PassDots passDots;

    PageController viewModel;

    void updateViewTexts() {
        final View root = getView();
        // No view exists before creation or after destruction, so the texts are left alone then.
        if (root == null)
            return;
        final TextView header = root.findViewById(R.id.header);
        final TextView notice = root.findViewById(R.id.notice);

        switch (state) {
            case STATE_NONE:
                header.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the notice's space in the layout, so the header does not shift
                // between states.
                notice.setVisibility(View.INVISIBLE);
                header.setText(R.string.otp_enter_code);
                break;
            case STATE_CIS_IN_ERROR:
                header.setVisibility(View.VISIBLE);
                notice.setVisibility(View.VISIBLE);
                header.setText(R.string.otp_enter_code);
                notice.setText(R.string.otp_validation_incorrect);
                break;
            case STATE_SET_PASS:
                header.setVisibility(View.VISIBLE);
                notice.setVisibility(View.VISIBLE);
                header.setText(R.string.otp_new_code);
                notice.setText(R.string.otp_description);
                break;
            case STATE_REPEAT_PASS:
                header.setVisibility(View.VISIBLE);
                notice.setVisibility(View.VISIBLE);
                header.setText(R.string.otp_repeat_code);
                notice.setText(R.string.otp_description);
                break;
            case STATE_NOT_EQUAL:
                header.setVisibility(View.VISIBLE);
                notice.setVisibility(View.VISIBLE);
                header.setText(R.string.otp_new_code);
                notice.setText(R.string.otp_pass_not_equal);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_otp_password, container, false);
    }

    @Override
    public void onFilled(char[] password) {
        if (password == null)
            return;
        final TerminalAccounts accounts = TerminalInstance.getInstance();
        // Without a terminal instance the entry is dropped and the state and dots stay as they
        // are.
        if (accounts == null)
            return;
        final OTPPasswordMode provider = new OTPPasswordMode(getArguments());

        if (provider.isChangePassword()) {
            // Step one, only when a code already exists: verify the current code. Example with
            // current code 1234: entering 1234 moves to STATE_SET_PASS; entering 1111 resets
            // firstPassword and shows the error, so the next fill is checked again.
            if (firstPassword == null && accounts.accountsOTPIsSet()) {
                firstPassword = Arrays.copyOf(password, password.length);
                passDots.clearDigits();
                if (!accounts.accountsOTPCheck(firstPassword)) {
                    // wrong one time password, must only be changed entering current one time password
                    firstPassword = null;
                    state = STATE_CIS_IN_ERROR;
                    updateViewTexts();
                    return;
                }
                state = STATE_SET_PASS;
                updateViewTexts();
                return;
            }
            // Step two stores the first entry of the new code; when no code was set, onStart
            // already chose STATE_SET_PASS and the first fill lands here directly.
            if (confirmPassword == null) {
                confirmPassword = Arrays.copyOf(password, password.length);
                passDots.clearDigits();
                state = STATE_REPEAT_PASS;
                updateViewTexts();
                return;
            }
            // Step three compares the repeat with the first entry. Example: new 5678 then 5679
            // gives STATE_NOT_EQUAL; entering 5678 twice more stores it and then matches.
            if (Arrays.equals(confirmPassword, password)) {
                if (accounts.accountsOTPPassword(firstPassword, password)) {
                    // The target screen gets OTPSecurity.Checked, and setPopUpTo with inclusive
                    // true removes this screen from the back stack so Back does not return here.
                    Bundle args = new Bundle();
                    args.putBoolean("OTPSecurity.Checked", true);
                    NavOptions navOptions = new NavOptions.Builder()
                            .setPopUpTo(R.id.nav_otp_password, true)
                            .build();
                    NavHostFragment.findNavController(this).navigate(R.id.nav_otp, args, navOptions);
                }
            } else {
                state = STATE_NOT_EQUAL;
                passDots.clearDigits();
                confirmPassword = null;
                updateViewTexts();
                return;
            }
        } else {
            // need to enter one time password
            if (!accounts.accountsOTPCheck(password)) {
                // A wrong code empties and redraws the dots, shows the error and vibrates for 100
                // ms; the user simply retries.
                passDots.clearDigits();
                passDots.invalidate();
                state = STATE_CIS_IN_ERROR;
                updateViewTexts();

                final Activity activity = getActivity();
                if (activity != null) {
                    Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null)
                        vibrator.vibrate(100);
                }
            }
            else {
                Bundle args = new Bundle();
                args.putBoolean("OTPSecurity.Checked", true);
                NavOptions navOptions = new NavOptions.Builder()
                        .setPopUpTo(R.id.nav_otp_password, true)
                        .build();
                NavHostFragment.findNavController(this).navigate(R.id.nav_otp, args, navOptions);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        hideNavigation();
        setTitleRes(R.string.otp_title);

        final OTPPasswordMode provider = new OTPPasswordMode(getArguments());

        // In change mode, a missing terminal or unset code skips verifying the current code and
        // asks straight for a new one; otherwise entry starts at the current code.
        if (provider.isChangePassword()) {
            final TerminalAccounts accounts = TerminalInstance.getInstance();
            if (accounts == null || !accounts.accountsOTPIsSet())
                state = STATE_SET_PASS;
            else
                state = STATE_NONE;
            setSubtitle(getString(R.string.otp_change_password));
        } else {
            state  = STATE_NONE;
            setSubtitle(getString(R.string.otp_authorization));
        }

        // Every start begins with empty dots and texts that match the chosen state.
        passDots.clearDigits();
        updateViewTexts();
    }

    @Override
    public void onClick(View v) {
        if (v == null)
            return;
        // Only digit and delete keys can change the dots; any other id leaves this false yet still
        // vibrates below.
        boolean changed = false;
        final int id = v.getId();

        if (id == R.id.number_0)
            changed = passDots.addDigit('0');
        else if (id == R.id.number_1)
            changed = passDots.addDigit('1');
        else if (id == R.id.number_2)
            changed = passDots.addDigit('2');
        else if (id == R.id.number_3)
            changed = passDots.addDigit('3');
        else if (id == R.id.number_4)
            changed = passDots.addDigit('4');
        else if (id == R.id.number_5)
            changed = passDots.addDigit('5');
        else if (id == R.id.number_6)
            changed = passDots.addDigit('6');
        else if (id == R.id.number_7)
            changed = passDots.addDigit('7');
        else if (id == R.id.number_8)
            changed = passDots.addDigit('8');
        else if (id == R.id.number_9)
            changed = passDots.addDigit('9');
        else if (id == R.id.number_delete)
            changed = passDots.deleteLastDigit();

        final Activity activity = getActivity();
        if (activity != null) {
            // Short 10 ms feedback on each click, against the 100 ms buzz for a wrong code.
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null)
                vibrator.vibrate(10);
        }

        if (changed)
            passDots.invalidate();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set here because onViewCreated runs before onStart, which clears these dots.
        passDots = view.findViewById(R.id.dots);

        view.findViewById(R.id.number_0).setOnClickListener(this);
        view.findViewById(R.id.number_1).setOnClickListener(this);
        view.findViewById(R.id.number_2).setOnClickListener(this);
        view.findViewById(R.id.number_3).setOnClickListener(this);
        view.findViewById(R.id.number_4).setOnClickListener(this);
        view.findViewById(R.id.number_5).setOnClickListener(this);
        view.findViewById(R.id.number_6).setOnClickListener(this);
        view.findViewById(R.id.number_7).setOnClickListener(this);
        view.findViewById(R.id.number_8).setOnClickListener(this);
        view.findViewById(R.id.number_9).setOnClickListener(this);
        view.findViewById(R.id.number_delete).setOnClickListener(this);

        // Completed entries reach onFilled through this registration.
        passDots.setOnFilledListener(this);
    }
}
