/*
 * Lets the user pick a symbol, an order type and a volume, and writes each choice into the shared
 * TradeTransaction returned by getTransaction. onViewCreated creates both adapters and fills the
 * symbol list with tradable symbols, sorted and preselected on the transaction's symbol. It then
 * calls applySymbol, which stores the symbol's fields, rebuilds the order types through
 * populateOrderTypes and sets the volume bounds on the AmountEdit. Later spinner selections and
 * volume changes arrive through onItemSelected and onAmountChanged and update the same
 * transaction. Outside mode 0 both spinners are disabled and the order type comes from the
 * transaction's existing action.
 */
package net.syronix.metatrader4.ui.trade.fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Terminal;
import net.syronix.metatrader4.types.TradeSymbol;
import net.syronix.metatrader4.types.TradeTransaction;
import net.syronix.metatrader4.ui.widgets.AmountEdit;
import net.syronix.metatrader4.ui.widgets.OnAmountChangeListener;

/**
 * Order step for choosing the symbol, the order type and the volume.
 */
public class OrderTypeFragment extends OrderFragmentBase implements AdapterView.OnItemSelectedListener, OnAmountChangeListener {
    /**
     * One static array holding only a Next button, whose id onButtonClick maps to nextStep.
     */
    private static final ButtonSpec actionButtons[] = new ButtonSpec[] {
        new ButtonSpec(R.id.button_done, 0, R.string.next)
    };

    /**
     * Holds the sorted tradable symbols, so a spinner position maps straight to an item in
     * applySymbol.
     */
    private SymbolAdapter symbolAdapter;
    /**
     * Holds OrderTypeItem entries. It is created in onViewCreated before applySymbol runs, because
     * populateOrderTypes fills it.
     */
    private ArrayAdapter orderTypeAdapter;

    /**
     * Sorts the symbols in loadSymbols before they are added, so the returned index refers to the
     * sorted order.
     */
    private static final Comparator symbolComparator = new SymbolComparator();


    @Override
    public final ButtonSpec[] getButtons(int stage, TradeTransaction trans) {
        // regardless of the stage we will always have the same buttons
        return actionButtons;
    }

    /**
     * AmountEdit calls this after each button press, with the volume in hundredths. The volume is
     * stored and the order types are rebuilt, because in execution mode 1 the first entry depends
     * on volume. For example, with instantMaxVolume 500, volume 500 gives code 64 and volume 510
     * gives code 65.
     */
    @Override
    public final void onAmountChanged(int volume) {
        View parentView = this.getView();
        TradeTransaction trans = getTransaction();

        if (parentView == null || trans == null)
            return;

        trans.volume = volume;

        Spinner symbolList = (Spinner) parentView.findViewById(R.id.selected_symbols);

        if (symbolList != null) {
            TradeSymbol symbol = (TradeSymbol) symbolList.getSelectedItem();
            populateOrderTypes(getView(), symbol);
        }
    }

    /**
     * Copies action and type from the chosen OrderTypeItem into the transaction and reports the
     * change through updateTransaction. Negative positions, such as Spinner's -1 for no selection,
     * and an empty list are ignored.
     */
    private void selectOrderType(int pos) {
        TradeTransaction trans = getTransaction();

        if (trans == null || pos < 0 || orderTypeAdapter.getCount() == 0)
            return;

        OrderTypeItem selectedOrderType = (OrderTypeItem) orderTypeAdapter.getItem(pos);

        if (selectedOrderType == null)
            return;

        trans.action = selectedOrderType.action;
        trans.type = selectedOrderType.type;
        updateTransaction();
    }

    /**
     * Applies the symbol at pos: stores its name and digits, and uses its description as the
     * title, or its name when the description is empty. It then rebuilds the order types and
     * bounds the volume editor. A null amountEdit is looked up in parentView.
     */
    private void applySymbol(View parentView, AmountEdit amountEdit, int pos) {
        TradeTransaction trans = getTransaction();
        if (trans == null || pos < 0 || symbolAdapter.getCount() == 0)
            return;

        TradeSymbol symbol = (TradeSymbol) symbolAdapter.getItem(pos);

        if (null == symbol)
            return;

        trans.symbol = symbol.name;
        trans.digits = symbol.digits;
        setTitle(TextUtils.isEmpty(symbol.description) ? symbol.name : symbol.description);
        populateOrderTypes(parentView, symbol);

        if (amountEdit == null)
            amountEdit = (AmountEdit) parentView.findViewById(R.id.volume);

        if (amountEdit == null)
            return;

        // Symbol volumes are whole hundredths while AmountEdit takes decimals, so each value is
        // divided by 100 here and scaled back inside AmountEdit. A volumeStep of 10 passes as 0.1
        // and becomes step 10 again.
        amountEdit.setStep(symbol.volumeStep / 100.0);
        // The minimum is never below one step: volumeMin 0 with volumeStep 10 gives min 10, passed
        // as 0.1.
        int min = symbol.volumeMin < symbol.volumeStep ? symbol.volumeStep : symbol.volumeMin;

        // Mode 0 allows the symbol's full range, modes 1 and 2 cap the volume at the transaction's
        // current volume, and any other mode disables the editor.
        switch (getMode()) {
            case 0:
                amountEdit.setMaximum(symbol.volumeMax / 100.0);
                amountEdit.setMinimum(min / 100.0);
                break;
            case 1:
            case 2:
                amountEdit.setMaximum(trans.volume / 100.0);

                // Keeps the minimum from exceeding the maximum. With trans.volume 5 and min 10,
                // both bounds become 0.05.
                if (min > trans.volume)
                    amountEdit.setMinimum(trans.volume / 100.0);
                else
                    amountEdit.setMinimum(min / 100.0);

                break;
            default:
                amountEdit.setEnabled(false);
                break;
        }
    }

    /**
     * Creates order type entries for the symbol.
     * @param parentView View.
     * @param symbol Symbol.
     */
    private void populateOrderTypes(View parentView, TradeSymbol symbol) {
        TradeTransaction trans = getTransaction();

        if (trans == null || parentView == null || symbol == null)
            return;

        Spinner orderTypeList = (Spinner) parentView.findViewById(R.id.order_type);

        // The current position is read before the adapter is cleared, so mode 0 can reapply the
        // same position after the rebuild. With no spinner the position stays 0.
        int pos = 0;

        if (orderTypeList != null) {
            pos = orderTypeList.getSelectedItemPosition();
        }

        if (getMode() == 0) {
            orderTypeAdapter.clear();

            // The list starts with at most one entry chosen by executionMode: 65 for mode 0, 64 or
            // 65 for mode 1, and 66 for mode 2. Other modes add no entry. The four action-67
            // entries with types 2 to 5 always follow. With instantMaxVolume 0, mode 1 yields 64
            // for any volume.
            switch (symbol.executionMode) {
                case 0:
                    orderTypeAdapter.add(new OrderTypeItem(65, 0, getString(R.string.order_request)));
                    break;
                case 1:
                    // instant execution only up to the symbol's volume limit, request execution above it
                    if ((symbol.instantMaxVolume == 0 || trans.volume <= symbol.instantMaxVolume))
                        orderTypeAdapter.add(new OrderTypeItem(64, 0, getString(R.string.order_instant)));
                    else
                        orderTypeAdapter.add(new OrderTypeItem(65, 0, getString(R.string.order_request)));
                    break;
                case 2:
                    orderTypeAdapter.add(new OrderTypeItem(66, 0, getString(R.string.order_market)));
                    break;
            }

            orderTypeAdapter.add(new OrderTypeItem(67, 2, getString(R.string.order_buy_limit)));
            orderTypeAdapter.add(new OrderTypeItem(67, 3, getString(R.string.order_sell_limit)));
            orderTypeAdapter.add(new OrderTypeItem(67, 4, getString(R.string.order_buy_stop)));
            orderTypeAdapter.add(new OrderTypeItem(67, 5, getString(R.string.order_sell_stop)));
            // Writes the entry now at the previously selected position into the transaction.
            selectOrderType(pos);
        }
        else {
            // Adds a single entry that mirrors the transaction's action (73, 71, 68, 69 or 70) and
            // keeps its type; any other action adds nothing. The first position is then applied
            // and the spinner is locked.
            switch (trans.action) {
                case 73:
                    orderTypeAdapter.add(new OrderTypeItem(73, trans.type, getString(R.string.position_close_by)));
                    break;
                case 71:
                    orderTypeAdapter.add(new OrderTypeItem(71, trans.type, getString(R.string.order_modify)));
                    break;
                case 68:
                    orderTypeAdapter.add(new OrderTypeItem(68, trans.type, getString(R.string.order_close)));
                    break;
                case 69:
                    orderTypeAdapter.add(new OrderTypeItem(69, trans.type, getString(R.string.order_close)));
                    break;
                case 70:
                    orderTypeAdapter.add(new OrderTypeItem(70, trans.type, getString(R.string.order_close)));
                    break;
            }

            selectOrderType(0);

            if (orderTypeList != null) {
                orderTypeList.setEnabled(false);
            }
        }
    }

    /**
     * Fills symbolAdapter with Terminal's tradable symbols, sorted, and returns the index of the
     * transaction's symbol. It returns 0 when that symbol is absent, when there is no transaction
     * or terminal, or when the list is empty.
     */
    private int loadSymbols() {
        List<TradeSymbol> symbols = new ArrayList<TradeSymbol>();
        TradeTransaction trans = getTransaction();
        Terminal terminal = Terminal.getInstance();

        int selected = 0;

        if (trans == null || terminal == null)
            return 0;

        // load tradable symbols
        if (!terminal.selectedGetTradable(symbols) || symbols.size() == 0)
            getActivity().finish();

        // When no tradable symbols come back the activity is asked to finish, but execution still
        // continues here. The list is empty, so 0 is returned and onViewCreated stops at its
        // empty-adapter check.
        Collections.sort(symbols, symbolComparator);
        symbolAdapter.clear();

        for (int i = 0; i < symbols.size(); i++) {
            if (symbols.get(i).name.equals(trans.symbol))
                selected = i;

            symbolAdapter.add(symbols.get(i));
        }

        return selected;
    }

    @Override
    public final boolean isFinalStage() {
        return false;
    }

    /**
     * Picks the narrow or the wide layout. onViewCreated stops if the chosen layout lacks the
     * volume view and tolerates missing spinners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(isNarrowLayout() ? R.layout.fragment_order_type : R.layout.fragment_order_type_wide, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ContextThemeWrapper activity = getActivity();

        // On Honeycomb and later, the symbol adapter gets a Holo Light themed context, while the
        // order-type adapter uses the plain activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light);
        }

        TradeTransaction trans = getTransaction();

        AmountEdit amountEdit = (AmountEdit) view.findViewById(R.id.volume);

        // Without the volume editor nothing else is set up, and both adapters stay null.
        if (amountEdit == null)
            return;

        amountEdit.setListener(this);
        orderTypeAdapter = new ArrayAdapter<OrderTypeItem>(getActivity(), android.R.layout.simple_spinner_item);
        orderTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        symbolAdapter = new SymbolAdapter(activity);
        // loadSymbols needs symbolAdapter to exist already. Its index is used both for the spinner
        // selection and for applySymbol.
        int selected = loadSymbols();

        if (symbolAdapter.getCount() == 0)
            return;

        Spinner symbolList = (Spinner) view.findViewById(R.id.selected_symbols);

        if (symbolList != null) {
            symbolList.setAdapter(symbolAdapter);
            // applySymbol is also called directly below, so setup does not rely on the selection
            // callback.
            symbolList.setSelection(selected, true);
            symbolList.setOnItemSelectedListener(this);

            if (getMode() != 0)
                symbolList.setEnabled(false);
        }


        // The volume goes into the editor before applySymbol, so the step and bounds set there
        // align and clamp it.
        amountEdit.setValue(trans.volume);
        applySymbol(view, amountEdit, selected);

        // The spinner gets its adapter only after applySymbol has filled orderTypeAdapter.
        Spinner orderTypeList = (Spinner) view.findViewById(R.id.order_type);

        if (orderTypeList != null) {
            orderTypeList.setAdapter(orderTypeAdapter);
            orderTypeList.setOnItemSelectedListener(this);
        }
    }

    @Override
    public final void onTransactionResult(TradeTransaction trans) {}

    /**
     * Both spinners share this listener, and the parent's id tells which one fired. A symbol
     * change passes null so that applySymbol finds the editor itself.
     */
    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        switch (parent.getId()) {
            /* apply symbol */
            case R.id.selected_symbols:
                applySymbol(getView(), null, position);
                break;
            /* apply order type */
            case R.id.order_type:
                selectOrderType(position);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {}

    @Override
    public final void onButtonClick(int viewId) {
        switch (viewId) {
            case R.id.button_done:
                nextStep();
                break;
        }
    }

    /**
     * Disables both spinners and the volume editor. AmountEdit.setEnabled also disables its text
     * field, and its buttons stop stepping.
     */
    public final void disableControls() {
        if (getView() != null) {
            View view;

            view = getView().findViewById(R.id.selected_symbols);

            if (view != null)
                view.setEnabled(false);

            view = getView().findViewById(R.id.order_type);

            if (view != null)
                view.setEnabled(false);

            view = getView().findViewById(R.id.volume);

            if (view != null)
                view.setEnabled(false);
        }
    }
}
