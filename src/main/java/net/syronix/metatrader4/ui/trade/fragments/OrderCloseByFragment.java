/*
 * Lets the user close a position against opposite positions, using a list of candidate trades and
 * a spinner that chooses between close-by (73) and multiple close-by (74). The spinner's choice is
 * stored in the trade adapter and also switches the list's mode. The single Close button copies
 * that type onto the shared transaction, adds the chosen counter ticket for 73, and then moves to
 * the send step. A terminal listener is registered while the fragment is resumed.
 */
package net.syronix.metatrader4.ui.trade.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Terminal;
import net.syronix.metatrader4.terminal.TerminalListener;
import net.syronix.metatrader4.types.TradeRecord;
import net.syronix.metatrader4.types.TradeTransaction;
import net.syronix.metatrader4.ui.trade.CloseByList;

public class OrderCloseByFragment extends OrderFragmentBase implements AdapterView.OnItemSelectedListener {
    /**
     * Created once per fragment, so onPause removes the same instance that onResume added.
     */
    final TerminalListener listener = new CloseByListener(this);
    TradeListAdapter tradeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_close_by, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tradeAdapter = new TradeListAdapter(this, getActivity(), getTransaction());
        // Refreshed before the count check below, so the first-item preselection sees current
        // data.
        tradeAdapter.refresh();
        CloseByList list = (CloseByList) view.findViewById(R.id.trades);
        if (list != null) {
            list.setAdapter(tradeAdapter);
            // Mode 1 matches close-by (73), which is the type at spinner position 0, the entry
            // shown first.
            list.setMode(1);
            // select first item
            if (tradeAdapter.getCount() > 0) {
                TradeRecord tmpRecord = (TradeRecord) tradeAdapter.getItem(0);
                list.setSelectedTicket(tmpRecord.ticket);
            }
        }

        // prepare type spinner: 73 = close by, 74 = multiple close by
        Terminal terminal = Terminal.getInstance();
        ArrayAdapter<ActionItem> typeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
        typeAdapter.add(new ActionItem(73, getString(R.string.position_close_by)));
        // Multiple close-by is offered when there is no terminal or when the terminal reports it
        // enabled for the adapter's type. Otherwise the spinner has one entry and position 1 never
        // occurs.
        if (terminal == null || terminal.tradeIsMultiCloseByEnabled(tradeAdapter.getType())) {
            typeAdapter.add(new ActionItem(74, getString(R.string.position_multiple_close_by)));
        }
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner typeSpinner = (Spinner) view.findViewById(R.id.close_by_type);
        if (typeSpinner != null) {
            typeSpinner.setAdapter(typeAdapter);
            typeSpinner.setOnItemSelectedListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Terminal.getInstance() != null) {
            Terminal.addListener((short) 1000, listener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Terminal.getInstance() != null) {
            Terminal.removeListener((short) 1000, listener);
        }
    }

    @Override
    public final void onTransactionUpdated(TradeTransaction transaction) {
        // stub
    }

    // action buttons

    @Override
    public final ButtonSpec[] getButtons(int mode, TradeTransaction t) {
        return new ButtonSpec[] {new ButtonSpec(0, 0, R.string.close)};
    }

    @Override
    public final void onActionSelected(int id) {
        TradeTransaction transaction = getTransaction();
        if (transaction == null) {
            return;
        }

        // The button id is ignored, and the type comes from the spinner choice stored in the
        // adapter. The type is written before the view checks, so an early return below leaves the
        // new type set without opening the send step.
        transaction.type = tradeAdapter.getSelectedAction();
        if (transaction.type == 73) {
            View v = getView();
            if (v == null) {
                return;
            }
            CloseByList list = (CloseByList) v.findViewById(R.id.trades);
            if (list == null) {
                return;
            }
            // For 73 the ticket highlighted in the list becomes the counter order. Selecting 74
            // leads to the else branch and sets the order to 0.
            transaction.closeByOrder = list.getSelectedTicket();
        } else {
            transaction.closeByOrder = 0;
        }

        openSendStep();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        View v = getView();
        if (v == null) {
            return;
        }

        // switch close by list mode
        CloseByList list = (CloseByList)v.findViewById(R.id.trades);
        // Positions follow the order in which onViewCreated added the items (0 is 73, 1 is 74), so
        // reordering those items requires changing this switch. Any other position is ignored.
        switch (position) {
            case 0:
                tradeAdapter.setSelectedAction(73);
                if (list != null) {
                    list.setMode(1);
                }
                break;
            case 1:
                tradeAdapter.setSelectedAction(74);
                if (list != null) {
                    list.setMode(0);
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // stub
    }
}
