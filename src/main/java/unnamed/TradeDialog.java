/*
 * Shows a platform (android.app) dialog fragment that reads a TradeTransaction parcel from its
 * arguments. It reads the parcel once to build the prompt from the symbol and order type, and
 * again when Delete is tapped, to send it through TerminalInstance.tradeTransaction. The
 * transaction must be set under "transaction" before the dialog is shown; without it
 * onCreateDialog throws.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.types.TradeRecord;
import net.syronix.metatrader4.types.TradeTransaction;

/**
 * Confirms the deletion of a pending order; Delete sends the transaction in the "transaction"
 * argument to the terminal as it is. Cancel sends nothing.
 */
public class TradeDialog extends DialogFragment implements DialogInterface.OnClickListener {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The activity is wrapped in the Holo light dialog theme, so the dialog's look does not
        // depend on the activity's theme.
        Context context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
        TradeTransaction transaction = getTransaction();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The prompt string takes the symbol first and the order type's display name second.
        builder.setMessage(getString(R.string.delete_order_prompt, transaction.symbol,
                TradeRecord.typeName(transaction.orderType)));
        builder.setTitle(R.string.order_delete);
        builder.setPositiveButton(R.string.delete, this);
        // With a null listener, Cancel only dismisses the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    /**
     * Only the positive button uses this listener, so which is not checked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        TerminalInstance terminal = TerminalInstance.getInstance();
        // Without a terminal nothing is sent and no error is shown.
        if (terminal != null) {
            terminal.tradeTransaction(getTransaction());
        }
    }

    private TradeTransaction getTransaction() {
        Bundle args = getArguments();
        // Throwing here points straight at a caller that did not set the argument.
        if (args == null || !args.containsKey("transaction")) {
            throw new IllegalArgumentException("TradeDialog needs a \"transaction\" argument");
        }
        // The parcel is read afresh on each call, so building the dialog and handling the click
        // both see the arguments as they are after any recreation.
        return args.getParcelable("transaction");
    }
}
