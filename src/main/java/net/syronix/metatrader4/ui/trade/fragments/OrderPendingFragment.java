/*
 * Order step for placing or modifying a pending order. Watchers bind take profit, stop loss and
 * price inputs to the shared transaction, and a spinner together with a dialog controls the
 * expiration. Each change ends in onTransactionUpdated, which asks the terminal to check the
 * transaction and puts the result on the action button's text. The dialog reports back through
 * setExpiration, and the single Place or Modify button opens the send step with the transaction as
 * the inputs left it.
 */
package net.syronix.metatrader4.ui.trade.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Terminal;
import net.syronix.metatrader4.types.SelectedRecord;
import net.syronix.metatrader4.types.TradeTransaction;
import net.syronix.metatrader4.ui.widgets.ExpirationDialog;
import net.syronix.metatrader4.ui.widgets.ExpirationListener;

public class OrderPendingFragment extends OrderFragmentBase implements View.OnClickListener, AdapterView.OnItemSelectedListener, ExpirationListener {
    /**
     * Created in onViewCreated, and only when transaction, symbol and activity are all present.
     */
    private ExpirationDialog expirationDialog = null;
    private ExpirationAdapter expirationAdapter;
    /**
     * While false, the next onItemSelected call is swallowed. It starts false for the spinner's
     * setup call, and setExpiration resets it before moving the spinner back to the first item.
     */
    private boolean skipSelection = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (isWide()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            view = inflater.inflate(R.layout.fragment_order_pending, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_order_pending_wide, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SelectedRecord record = getSelectedRecord();
        TradeTransaction transaction = getTransaction();
        FragmentActivity activity = getActivity();
        if (transaction == null || record == null || activity == null) {
            return;
        }

        expirationDialog = ExpirationDialog.create(getActivity());
        expirationDialog.setListener(this);

        EditText view2 = (EditText) view.findViewById(R.id.tp);
        if (view2 != null) {
            new PriceInputWatcher(this, (byte) 2, view2, transaction.takeProfit, record.digits);
        }
        view2 = (EditText) view.findViewById(R.id.sl);
        if (view2 != null) {
            new PriceInputWatcher(this, (byte) 1, view2, transaction.stopLoss, record.digits);
        }
        view2 = (EditText) view.findViewById(R.id.price);
        if (view2 != null) {
            new PriceInputWatcher(this, (byte) 3, view2, transaction.price, record.digits);
        }
        Spinner expSpinner = (Spinner)view.findViewById(R.id.expiration);
        if (expSpinner != null) {
            expirationAdapter = new ExpirationAdapter(activity);
            expSpinner.setAdapter(expirationAdapter);
            // An existing expiration preselects position 1, passes its time to the adapter and
            // shows the change button.
            if (transaction.expiration != 0) {
                expSpinner.setSelection(1);
                expirationAdapter.select(transaction.expiration);
            }
            expSpinner.setOnItemSelectedListener(this);
        }
        View limView = view.findViewById(R.id.expiration_time_change);
        if (limView != null) {
            limView.setOnClickListener(this);
            if (transaction.expiration != 0) {
                limView.setVisibility(View.VISIBLE);
            }
        }

        // Runs the terminal check once, so the button text reflects the initial transaction.
        onTransactionUpdated(transaction);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.expiration_time_change:
            TradeTransaction transaction = getTransaction();
            expirationDialog.setCurrentExpiration(transaction.expiration);
            expirationDialog.show();
            break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // the first selection comes from the spinner setup, not from the user
        if (!skipSelection) {
            skipSelection = true;
            return;
        }
        int selectedValue = (Integer) expirationAdapter.getItem(position);
        TradeTransaction transaction = getTransaction();
        // Item value 1 opens the dialog seeded with the current expiration, and its result arrives
        // in setExpiration. Any other value clears the expiration to 0.
        if (selectedValue == 1) {
            setExpirationButtonVisible(true);
            expirationDialog.setCurrentExpiration(transaction.expiration);
            expirationDialog.show();
        }
        else {
            setExpirationButtonVisible(false);
            transaction.expiration = 0;
            expirationAdapter.select(0L);
        }

        onTransactionUpdated(transaction);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // When nothing is selected, the spinner falls back to the first item and the adapter is
        // given 0.
        parent.setSelection(0);
        expirationAdapter.select(0L);
    }

    @Override
    public final void setExpiration(long exp) {
        Spinner expSpinner = (Spinner)getView().findViewById(R.id.expiration);
        TradeTransaction transaction = getTransaction();
        if (expSpinner != null) {
            // A non-zero time is stored and shown. For 0, the spinner returns to the first item
            // only if the transaction has no expiration yet; an existing expiration is kept
            // unchanged.
            if (exp != 0) {
                transaction.expiration = exp;
                expirationAdapter.select(exp);
                expirationAdapter.notifyDataSetChanged();
            } else if (transaction.expiration == 0) {
                // Resetting the flag means the onItemSelected call triggered by setSelection is
                // skipped instead of being handled as a user choice.
                skipSelection = false;
                expSpinner.setSelection(0);
                setExpirationButtonVisible(false);
            }

            onTransactionUpdated(transaction);
        }
    }

    private void setExpirationButtonVisible(boolean exp) {
        final View limView = getView().findViewById(R.id.expiration_time_change);
        if (limView != null) {
            limView.setVisibility(exp ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void onTransactionUpdated(TradeTransaction transaction) {
        Terminal terminal = Terminal.getInstance();
        if (terminal != null) {
            // Button 0's text becomes the terminal's check result for the transaction; without a
            // terminal the text is left as it is.
            setValue(0, terminal.tradeCheckTransaction(transaction));
        }
    }

    // action buttons

    @Override
    public final ButtonSpec[] getButtons(int mode, TradeTransaction t) {
        ButtonSpec[] result = new ButtonSpec[1];
        // Mode 4 gets Modify. Otherwise the button is Place, using the same second value as the
        // buy buttons (1) for sides 2 and 4, and 2 for any other side.
        if (mode == 4) {
            result[0] = new ButtonSpec(0, 1, R.string.modify);
        } else {
            switch (t.side) {
            case 2:
            case 4:
                result[0] = new ButtonSpec(0, 1, R.string.place);
                break;
            default:
                result[0] = new ButtonSpec(0, 2, R.string.place);
                break;
            }
        }
        return result;
    }

    @Override
    public final void onActionSelected(int id) {
        // The id is ignored and no fields are set here, so the transaction goes to the send step
        // as the inputs left it.
        openSendStep();
    }
}
