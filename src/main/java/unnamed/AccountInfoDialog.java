/*
 * Builds one text message from the account in the arguments and shows it in an alert whose only
 * button just dismisses it. Every field goes through line, which skips null or empty values, so
 * the message lists only what the record holds. With no arguments or no account, the message is
 * empty.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.types.AccountRecord;

/**
 * Shows the details of the trade account passed as the "account" argument: login, name, server,
 * broker, account type, currency, leverage and last known balance.
 */
public class AccountInfoDialog extends DialogFragment {

    /**
     * Appends "label: value", with a newline before every entry except the first. Login then name
     * thus give two lines. A null or empty value drops the whole entry, label included.
     */
    private static void line(StringBuilder text, String label, String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        if (text.length() > 0) {
            text.append('\n');
        }
        text.append(label).append(": ").append(value);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final AccountRecord account = args == null ? null : args.getParcelable("account");
        final StringBuilder text = new StringBuilder();
        if (account != null) {
            line(text, getString(R.string.login), String.valueOf(account.login));
            line(text, getString(R.string.name), account.name);
            line(text, getString(R.string.server), account.server);
            line(text, getString(R.string.company), account.company);
            // Demo is checked before contest, and an account that is neither is shown as real.
            line(text, getString(R.string.account_type), getString(account.demo ? R.string.demo_account
                    : account.contest ? R.string.contest_account : R.string.real_account));
            line(text, getString(R.string.currency), account.currency);
            // A leverage of 100 shows as "1:100". Zero or a negative value omits the line.
            if (account.leverage > 0) {
                line(text, getString(R.string.leverage), "1:" + account.leverage);
            }
            line(text, getString(R.string.balance), ClipboardUtils.formatPrice(account.balance, account.digits));
        }
        // The null listener on OK just closes the dialog.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.account_info)
                .setMessage(text.toString())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
