/*
 * Runs a trade form that opens, closes or modifies an order for one symbol, writing every edit of
 * volume, prices, deviation, order type and expiration into the inherited transaction.
 * onViewCreated binds the controls and selects the inherited record's symbol. onOrderTypeSelected
 * then derives the visible rows and bars from transactionType and orderType. updateButtonsState
 * copies transaction into a draft and asks the terminal whether each button's request would pass.
 * Clicks set type, side and price and hand off to openOrderSend, except types 65 and 69, which
 * sendRequest passes to the terminal directly. Terminal events arrive through terminalListener
 * while resumed, and a quoted result stays visible for five seconds until a timer task resets the
 * form on the UI thread.
 */
package net.syronix.metatrader4.ui.trade;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalPublisher;
import net.syronix.metatrader4.terminal.TerminalSelected;
import net.syronix.metatrader4.terminal.TerminalTrade;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.SelectedRecord;
import net.syronix.metatrader4.types.TradeRecord;
import net.syronix.metatrader4.types.TradeSymbol;
import net.syronix.metatrader4.types.TradeTransaction;
import net.syronix.metatrader4.ui.common.MetaTraderBaseActivity;
import net.syronix.metatrader4.ui.trade.widgets.AmountEdit;
import net.syronix.metatrader4.ui.trade.widgets.AmountSpinner;
import net.syronix.metatrader4.ui.trade.widgets.PriceSpinner;

import unnamed.DateTimePickerDialog;
import unnamed.DisplayUtils;
import unnamed.ExpirationSpinnerAdapter;
import unnamed.TypefaceCache;
import unnamed.IconLoader;
import unnamed.ListPopupMenu;
import unnamed.PageController;
import unnamed.RoundingUtils;
import unnamed.SymbolAdapter;
import unnamed.ScreenNavigator;
import unnamed.ClipboardUtils;

public class OrderFragment extends OrderBaseFragment
       implements AdapterView.OnItemSelectedListener,
                  AmountEdit.AmountChangeListener,
                  PriceSpinner.OnInitialPriceListener,
                  View.OnClickListener,
                  DateTimePickerDialog.DateTimePickerListener {
    
    /**
     * One background timer shared by every ResetTask. onDestroy cancels it, and a cancelled
     * java.util.Timer accepts no new tasks.
     */
    private final Timer timer = new Timer();

    // 0 - new order, 1 - close position, 4 - modify order
    private int action = 0;
    /**
     * The scheduled reset of a shown trade result, or null when none is pending. onTradeResult
     * sets it, the task clears it when it fires, and setCloseOrder and onPause cancel it.
     */
    private ResetTask resetTask;
    /**
     * Quote from the last trade result for types 65 and 69. sendRequest zeroes it, and so does the
     * reset through updateQuotes(0, 0, false). onResume and onOrderTypeSelected treat a nonzero
     * pair as a result still on screen and run the reset at once.
     */
    private double bid, ask;

    /**
     * Tradable symbols. An empty list makes onCreateView report through navigator, and it stops
     * onViewCreated and onStart early.
     */
    private SymbolAdapter symbolAdapter;
    private OrderTypeAdapter orderTypeAdapter;
    /**
     * onItemSelected reads each item of this adapter as an Integer; the value 1 switches the
     * expiration time on and any other value clears it.
     */
    private ExpirationSpinnerAdapter expirationAdapter;
    /**
     * Stays null if DateTimePickerDialog.create returns null, so every use checks it first.
     */
    private DateTimePickerDialog expirationPicker = null;
    /**
     * Last time picked in the dialog. It is kept even while the spinner has expiration switched
     * off, so switching it back on restores the same time; 0 means nothing has been picked yet.
     */
    private long expiration = 0;
    /**
     * The control fields below are found in onViewCreated and stay null if it returns early.
     * selectSymbol, showRequestResult and the reset call them without checks, so they depend on
     * onViewCreated having bound every control.
     */
    private MetaTraderSpinner orderTypeSpinner = null;
    private AmountSpinner volumeSpinner = null;
    private PriceSpinner stopLossSpinner = null;
    private PriceSpinner takeProfitSpinner = null;
    private PriceSpinner deviationSpinner = null;
    private PriceSpinner priceSpinner = null;
    private MetaTraderSpinner expirationSpinner = null;

    private Button buyButton = null;
    private Button sellButton = null;
    private Button closeButton = null;
    /**
     * Place, modify and request are plain Views that are only enabled or disabled, while buy, sell
     * and close are Buttons whose text is rewritten.
     */
    private View placeButton = null;
    private View requestButton = null;
    private View modifyButton = null;

    /**
     * Scratch copy of transaction that updateButtonsState changes to test both sides of a trade
     * with tradeCheckTransaction, leaving the real request untouched. It is created on first use
     * and refilled field by field on each call.
     */
    private TradeTransaction draftTransaction;
    /**
     * Gets handleEvent(this) whenever the form cannot be built: there are no symbols, no
     * arguments, arguments with neither symbol nor order, or a record whose symbol is not listed.
     * Neither onCreateView nor onViewCreated checks it for null, so it must be set before they
     * run.
     */
    PageController navigator;

    /**
     * True from a successful sendRequest until a result, the reset or a change of order type
     * clears it. addMenuItems disables the symbol item while it holds.
     */
    private boolean requestPending = false;

    /**
     * Shows the request bar instead of the navigation bar when value is true, and the reverse when
     * it is false. Outside types 65 and 69 it does nothing, so callers may call it
     * unconditionally.
     */
    private void setRequestMode(boolean value) {
        boolean requestMode = transaction.transactionType == 65 || transaction.transactionType == 69;
        if (!requestMode) {
            return;
        }
        setViewVisible(R.id.request_bar, value);
        setViewVisible(R.id.nav_bar, !value);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the symbol item added in addMenuItems is handled here; every other item goes to the
        // base class.
        if (item.getItemId() == R.id.order_symbol) {
            showSymbolPicker();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Anchors a popup list of symbolAdapter on the symbol menu item's view. A pick goes through
     * onSymbolSelected, which checks the position again.
     */
    private void showSymbolPicker() {
        Activity activity = getActivity();
        if (symbolAdapter == null || activity == null)
            return;

        View v = activity.findViewById(R.id.order_symbol);

        ListPopupMenu popupMenu = new ListPopupMenu(activity);
        popupMenu.setAdapter(symbolAdapter);
        popupMenu.setItemListener(new ListPopupMenu.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {
                onSymbolSelected(pos);
            }
        });
        showPopup(popupMenu, v);
    }

    /**
     * GONE rather than INVISIBLE, so hidden rows release their space. A missing root or id is
     * ignored, which lets callers toggle rows without checking that the layout has them.
     */
    private void setViewVisible(int res, boolean visible) {
        View root = getView();
        if (root == null)
            return;

        View v = root.findViewById(res);
        if (v != null)
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Labels the close button with the position's profit scaled to the volume now in
     * volumeSpinner, and colours only the number. Example: a position of volume 100 with profit
     * 40.00 and the spinner at 50 gives 40.00 * 50 / 100 = 20.00. The colour follows the sign of
     * the unscaled profit, so a profit of exactly 0 gets the loss string in red.
     */
    private void updateCloseButton() {
        Context context = getActivity();
        Resources resources = null;
        if (context != null) {
            resources = context.getResources();
        }
        TerminalTrade api = TerminalInstance.getInstance();
        if (closeButton == null || api == null || resources == null) {
            return;
        }
        // The open trade is looked up by ticket; with no matching record the label stays as it
        // was.
        TradeRecord r = api.tradeGet(transaction.ticket);
        if (r == null)
            return;

        // A null anywhere in the block, volumeSpinner included, lands in the catch and falls back
        // to the plain close label.
        try {
            double profit = r.profit;
            if (r.volume != volumeSpinner.getValue()) {
                profit = r.profit * volumeSpinner.getValue() / r.volume;
            }
            SpannableStringBuilder text = new SpannableStringBuilder();
            String format;
            int textColor;
            if (r.profit > 0) {
                format = resources.getString(R.string.close_with_profit);
                textColor = getResources().getColor(R.color.trade_blue);
            } else {
                format = resources.getString(R.string.close_with_loss);
                textColor = getResources().getColor(R.color.trade_red);
            }

            // The %1f placeholder is replaced by hand instead of through String.format, so its
            // index pos is known and the colour span can start exactly there. A string without the
            // placeholder gets the plain close label.
            final String param = "%1f";
            int pos = format.indexOf(param);
            if (pos >= 0) {
                String profitStr = ClipboardUtils.formatPrice(profit, 2);
                text.append(format.substring(0, pos));
                text.append(profitStr);
                text.append(format.substring(pos + param.length()));
                // The text before pos is appended unchanged, so the number sits at pos. Example: a
                // 6 character prefix followed by "20.00" colours indices 6 to 11.
                text.setSpan(new ForegroundColorSpan(textColor), pos, pos + profitStr.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                closeButton.setText(text);
            } else {
                closeButton.setText(R.string.close);
            }
        } catch (NullPointerException e) {
            closeButton.setText(R.string.close);
        }
    }

    /**
     * A new order is titled with its symbol. Modify and close get the localized word plus " #" and
     * the ticket, so ticket 1234 gives "<word> #1234", or just " #1234" without resources. Any
     * other action leaves the title as it is.
     */
    private void updateTitle() {
        if (transaction == null || selectedRecord == null) {
            return;
        }
        Context context = getActivity();
        Resources resources = null;
        if (context != null) {
            resources = context.getResources();
        }
        StringBuilder builder = new StringBuilder();
        if (action == 0) {
            setTitle(selectedRecord.symbol);
        } else if (action == 4) {
            if (resources != null) {
                builder.append(resources.getString(R.string.order_modify));
            }
            builder.append(" #");
            builder.append(transaction.ticket);
            setTitle(builder.toString());
        } else if (action == 1) {
            if (resources != null) {
                builder.append(resources.getString(R.string.order_close));
            }
            builder.append(" #");
            builder.append(transaction.ticket);
            setTitle(builder.toString());
        }
        // Close and modify get a subtitle of type, volume, symbol and "at" price taken from
        // transaction; every other action shows the symbol description instead.
        if (action == 1 || action == 4) {
            // The builder still holds the title text, so it is emptied before the subtitle is
            // built.
            builder.setLength(0);
            builder.append(TradeRecord.typeName(transaction.orderType));
            builder.append(" ");
            ClipboardUtils.appendVolume(builder, transaction.volume, true);
            builder.append(' ');
            builder.append(transaction.symbol);
            builder.append(" at ");
            ClipboardUtils.appendPrice(builder, transaction.price, transaction.digits, 0);
            setSubtitle(builder.toString());
        } else {
            setSubtitle(selectedRecord.description);
        }
    }

    /**
     * Runs clearAmount on the three price spinners before a buy, sell, place or modify click reads
     * transaction.
     */
    private void commitPriceSpinners() {
        stopLossSpinner.clearAmount();
        takeProfitSpinner.clearAmount();
        priceSpinner.clearAmount();
    }

    /**
     * Opens the picker at the transaction's expiration, or at 0 without a transaction. The chosen
     * time comes back through onTimeSelected.
     */
    private void refreshExpiration() {
        if (expirationPicker != null) {
            expirationPicker.setTime(transaction == null ? 0 : transaction.expiration);
            expirationPicker.show();
        }
    }

    /**
     * Handles terminal event 142: sets the in-way text and shows the status row.
     */
    private void showRequestPending() {
        View v = getView();
        if (v == null)
            return;

        TextView state = v.findViewById(R.id.request_state);
        if (state != null)
            state.setText(R.string.request_in_way);

        setViewVisible(R.id.request_status_row, true);
    }

    /**
     * Ends a request: shows the error text for retCode, unlocks volume, order type and the request
     * button, hides the spinner progress and clears requestPending. For types 65 and 69 the status
     * row stays visible and the navigation bar stays hidden.
     */
    private void showRequestResult(int retCode) {
        View root = getView();
        if (root == null)
            return;

        boolean fastMode = transaction.transactionType == 65 || transaction.transactionType == 69;

        volumeSpinner.setEnabled(true);
        orderTypeSpinner.setEnabled(true);

        TextView state = root.findViewById(R.id.request_state);
        if (state != null) {
            state.setText(TradeTransaction.getErrorResourceId(retCode));
            state.setGravity(Gravity.CENTER);
            state.setVisibility(View.VISIBLE);

            // The request row is hidden in every case; only a later onOrderTypeSelected shows it
            // again.
            setViewVisible(R.id.request_row, false);
            setViewVisible(R.id.request_status_row, fastMode);
        }

        View progress = root.findViewById(R.id.spinner_progress);
        if (progress != null)
            progress.setVisibility(View.GONE);

        requestPending = false;
        requestButton.setEnabled(true);
        if (fastMode) {
            setViewVisible(R.id.nav_bar, false);
        }

        // Rebuilding the menu lets addMenuItems re-enable the symbol item now that requestPending
        // is false.
        Activity activity = getActivity();
        if (activity != null)
            activity.invalidateOptionsMenu();
    }

    /**
     * Handles terminal event 143 by replacing the status text.
     */
    private void showRequestInProcess() {
        View root = getView();
        if (root == null)
            return;

        TextView state = root.findViewById(R.id.request_state);
        if (state != null)
            state.setText(R.string.request_in_process);
    }

    private void showRequestInWay() {
        View root = getView();
        if (root == null)
            return;

        TextView state = root.findViewById(R.id.request_state);
        if (state != null)
            state.setText(R.string.request_in_way);
    }

    /**
     * Sends transaction directly for types 65 and 69. bid and ask are zeroed first, so onResume
     * and onOrderTypeSelected do not take the previous result's quote as live while this request
     * is pending. transactionType is 0 only during the tradeTransaction call and is restored on
     * both paths, so the form keeps its mode. On failure the UI does not change; on success the
     * inputs lock and the progress shows until a result or the reset arrives.
     */
    private void sendRequest() {
        View root = getView();
        TerminalTrade api = TerminalInstance.getInstance();
        if (api == null || root == null)
            return;

        bid = ask = 0;
        int advancedAction = transaction.transactionType;
        transaction.transactionType = 0;
        boolean success = api.tradeTransaction(transaction);
        if (!success) {
            transaction.transactionType = advancedAction;
            return;
        }

        requestPending = true;

        setViewVisible(R.id.request_status_row, true);
        setViewVisible(R.id.request_row, false);

        volumeSpinner.setEnabled(false);
        orderTypeSpinner.setEnabled(false);
        requestButton.setEnabled(false);

        View progress = root.findViewById(R.id.request_status);
        if (progress != null)
            progress.setVisibility(View.VISIBLE);

        progress = root.findViewById(R.id.spinner_progress);
        if (progress != null)
            progress.setVisibility(View.VISIBLE);

        View hint = root.findViewById(R.id.hint);
        if (hint != null)
            hint.setVisibility(View.GONE);

        showRequestInWay();

        Activity activity = getActivity();
        if (activity != null)
            activity.invalidateOptionsMenu();

        transaction.transactionType = advancedAction;
    }

    @Override
    public void onClick(View v) {
        // Buy, sell, place and modify first run commitPriceSpinners; close and request read
        // transaction as it stands. expiration_time_change comes from the expiration adapter's
        // change click listener.
        switch (v.getId()) {
            case R.id.button_buy: {
                commitPriceSpinners();
                onBuyClick();
                break;
            }
            case R.id.button_sell: {
                commitPriceSpinners();
                onSellClick();
                break;
            }
            case R.id.button_close: {
                onCloseClick();
                break;
            }
            case R.id.button_place: {
                commitPriceSpinners();
                onPlaceClick();
                break;
            }
            case R.id.button_request: {
                sendRequest();
                break;
            }
            case R.id.button_modify: {
                commitPriceSpinners();
                onModifyClick();
                break;
            }
            case R.id.expiration_time_change: {
                refreshExpiration();
                break;
            }
        }
    }

    /**
     * What buy means depends on the current type: 64 goes to setBuyOrder(true), 66 to
     * setSellOrder(true) and 65 to setCloseOrder(true). Any other type ignores the click.
     */
    private void onBuyClick() {
        if (transaction == null) {
            return;
        }
        int mode = transaction.transactionType;
        if (mode == 64) {
            setBuyOrder(true);
        } else if (mode == 66) {
            setSellOrder(true);
        } else if (mode == 65) {
            setCloseOrder(true);
        }
    }

    /**
     * Mirror of onBuyClick, passing false to the same three methods.
     */
    private void onSellClick() {
        if (transaction == null) {
            return;
        }
        int mode = transaction.transactionType;
        if (mode == 64) {
            setBuyOrder(false);
        } else if (mode == 66) {
            setSellOrder(false);
        } else if (mode == 65) {
            setCloseOrder(false);
        }
    }

    /**
     * Switches each type to its paired code before building the order: 64 becomes 68, 66 becomes
     * 70 and 65 becomes 69. setCloseOrder then gets true only when orderType is 0.
     */
    private void onCloseClick() {
        if (transaction == null) {
            return;
        }
        int mode = transaction.transactionType;
        if (mode == 64) {
            transaction.transactionType = 68;
            setBuyOrder(false);
        } else if (mode == 66) {
            transaction.transactionType = 70;
            setSellOrder(false);
        } else if (mode == 65) {
            transaction.transactionType = 69;
            setCloseOrder(transaction.orderType == 0);
        }
    }

    /**
     * Modify only sets type 71 and hands off; price, levels and expiration are whatever the
     * spinners last wrote into transaction.
     */
    private void onModifyClick() {
        if (transaction == null)
            return;
        transaction.transactionType = 71;
        openOrderSend();
    }

    /**
     * Place only sets type 67 and hands off; the rest of the request is whatever the spinners last
     * wrote into transaction.
     */
    private void onPlaceClick() {
        if (transaction == null)
            return;
        transaction.transactionType = 67;
        openOrderSend();
    }

    /**
     * Type 68 keeps the existing orderType, clears stop loss and take profit, and prices at bid
     * when orderType is 0 and at ask otherwise. Any other type lets go choose orderType 0 at ask
     * or orderType 1 at bid.
     */
    private void setBuyOrder(boolean go) {
        if (transaction == null || selectedRecord == null)
            return;

        if (transaction.transactionType == 68) {
            transaction.stopLoss = 0;
            transaction.takeProfit = 0;
            transaction.price = (transaction.orderType == 0) ? selectedRecord.getBid() : selectedRecord.getAsk();
        } else {
            if (go) {
                transaction.orderType = 0;
                transaction.price = selectedRecord.getAsk();
            } else {
                transaction.orderType = 1;
                transaction.price = selectedRecord.getBid();
            }
        }
        openOrderSend();
    }

    /**
     * Price is always sent as 0. With action 1 the type becomes 70 with orderType 0 whatever go
     * says; otherwise go picks orderType 0 or 1.
     */
    private void setSellOrder(boolean go) {
        if (transaction == null)
            return;

        transaction.price = 0;
        if (action == 1) {
            transaction.transactionType = 70;
            transaction.orderType = 0;
        } else {
            if (go) {
                transaction.orderType = 0;
            } else {
                transaction.orderType = 1;
            }
        }
        openOrderSend();
    }

    /**
     * Cancels any scheduled reset first, so the quote now on screen is not cleared while this
     * order is sent. Prices come from the fields bid and ask of the last trade result, not from
     * selectedRecord.
     */
    private void setCloseOrder(boolean go) {
        if (resetTask != null) {
            resetTask.cancel();
            resetTask = null;
        }
        // Action 1 gives type 69 with orderType 0 and cleared levels, at bid when go is true and
        // at ask otherwise. Other actions give type 65, with go choosing orderType 0 at ask or
        // orderType 1 at bid.
        if (action == 1) {
            transaction.stopLoss = 0;
            transaction.takeProfit = 0;
            transaction.transactionType = 69;
            transaction.orderType = 0;
            transaction.price = go ? bid : ask;
        } else {
            transaction.transactionType = 65;
            if (go) {
                transaction.orderType = 0;
                transaction.price = ask;
            } else {
                transaction.orderType = 1;
                transaction.price = bid;
            }
        }
        openOrderSend();
    }

    /**
     * Sets the type from the chosen item, then shows or hides every row and bar from flags derived
     * from transactionType and orderType. Reselecting an item that already matches both fields
     * does nothing. Action 4 always forces type 71, and actions 1 and 4 keep the existing
     * orderType instead of the item's.
     */
    private void onOrderTypeSelected(int pos) {
        if (pos < 0 || pos >= orderTypeAdapter.getCount())
            return;
        OrderTypeAdapter.Item item = (OrderTypeAdapter.Item) orderTypeAdapter.getItem(pos);
        if (item == null)
            return;
        if (transaction.transactionType == item.action && transaction.orderType == item.cmd)
            return;
        if (action == 4) {
            transaction.transactionType = 71;
        } else {
            transaction.transactionType = item.action;
        }
        if (!(action == 1 || action == 4))
            transaction.orderType = item.cmd;

        boolean pending = (transaction.transactionType == 67);
        boolean placed = (transaction.transactionType == 64 ||
                          transaction.transactionType == 68);
        boolean market = (transaction.transactionType == 66 ||
                          transaction.transactionType == 70);
        boolean closeAll = (transaction.transactionType == 65 ||
                            transaction.transactionType == 69);
        boolean sltp = (transaction.transactionType == 71);
        // orderTypes 2 to 5 count as stop here; together with type 71 they bring back the price
        // and expiration rows.
        boolean stop = (transaction.orderType == 2 ||
                        transaction.orderType == 3 ||
                        transaction.orderType == 4 ||
                        transaction.orderType == 5);

        // Traced: type 67 shows price, expiration and the place bar and hides the navigation bar.
        // Type 71 with orderType 3 shows price, expiration and the modify bar, without the
        // navigation bar. Type 64 shows the deviation row and the navigation bar.
        setViewVisible(R.id.price_row, (pending && !market) || (stop && sltp));
        setViewVisible(R.id.expiration_row, (pending && !market) || (stop && sltp));
        setViewVisible(R.id.place_bar, (pending && !market));
        setViewVisible(R.id.deviation_row, placed);
        // market buttons
        setViewVisible(R.id.nav_bar, (!pending && !sltp));
        setViewVisible(R.id.market_hint, market);
        setViewVisible(R.id.request_bar, closeAll);
        // request row
        setViewVisible(R.id.request_row, closeAll);
        setViewVisible(R.id.quotes, !closeAll);

        setViewVisible(R.id.modify_bar, sltp);
        setViewVisible(R.id.modify_row, sltp);

        // For types 65 and 69 the request bar replaces the navigation bar, and a result quote
        // still held is reset at once. Other types show selectedRecord's live quote and drop any
        // pending state.
        if (closeAll) {
            setViewVisible(R.id.request_row, true);
            setRequestMode(true);
            if (resetRunnable != null && bid != 0 && ask != 0)
                resetRunnable.run();
            requestButton.setEnabled(true);
        } else {
            setQuotesRecord(selectedRecord);
            requestPending = false;
        }
        // The status row is always hidden here, so switching type also removes the previous
        // request's status from view.
        setViewVisible(R.id.request_status_row, false);
        // For type 71 the modify hint is filled with the symbol's sltpMode. If the symbol cannot
        // be found or its sltpMode is 0, the modify row is hidden.
        if (sltp) {
            TextView hint = null;
            View root = getView();
            if (root != null) {
                hint = root.findViewById(R.id.modify_hint);
            }
            if (hint != null && selectedRecord != null) {
                    TradeSymbol symbol = null;
                    TerminalSelected selected = TerminalInstance.getInstance();
                    if (selected != null) {
                        symbol = selected.selectedGetTradable(selectedRecord.symbolId);
                    }
                    if (symbol != null) {
                        if (symbol.sltpMode != 0) {
                            hint.setText(getString(R.string.sltp_mode_hint, symbol.sltpMode));
                        } else {
                            setViewVisible(R.id.modify_row, false);
                        }
                    } else {
                        setViewVisible(R.id.modify_row, false);
                    }
            }
        }
        // Button checks and labels come last because both read the transactionType just set.
        updateButtonsState();
        Activity activity = getActivity();
        if (activity != null)
            activity.invalidateOptionsMenu();

        updateButtonLabels();
    }

    /**
     * Acts only for types 65 and 69 and only while a view exists. With refresh true it shows the
     * given quote and the quotes block; with refresh false it restores selectedRecord's quote and
     * hides the block, which is how the reset removes a result.
     */
    private void updateQuotes(double bid, double ask, boolean refresh) {
        boolean closeAll = (transaction.transactionType == 65 ||
                            transaction.transactionType == 69);
        if (!closeAll)
            return;

        View root = getView();
        if (root == null)
            return;

        this.bid = bid;
        this.ask = ask;

        if (refresh) {
            MQString empty = new MQString();
            // This is a throwaway record that carries only the result's bid and ask, plus the
            // selected symbol's digits and mode, so setQuotesRecord can display them.
            setQuotesRecord(new SelectedRecord(0, empty, empty, selectedRecord.digits, selectedRecord.flags,
                    this.bid, this.ask, 0, 0, 0, (byte) 1, 0, 0));
        } else {
            setQuotesRecord(selectedRecord);
        }
        setViewVisible(R.id.quotes, refresh);
    }

    /**
     * Out-of-range positions are ignored; a null item makes selectSymbol return without changes.
     */
    private void onSymbolSelected(int pos) {
        if (symbolAdapter == null || pos < 0 || pos >= symbolAdapter.getCount()) {
            return;
        }
        TradeSymbol symbol = (TradeSymbol) symbolAdapter.getItem(pos);
        selectSymbol(symbol);
    }

    /**
     * Looks the symbol up by name among the terminal's selected records; an unknown name leaves
     * selectedRecord and the form unchanged. The lookup string is released before the early
     * return, so it is released on both paths.
     */
    private void selectSymbol(TradeSymbol symbol) {
        TerminalSelected selected = TerminalInstance.getInstance();
        if (selected == null || symbol == null)
            return;

        MQString qsSymbol = new MQString();
        qsSymbol.addString(symbol.name);
        SelectedRecord quote = selected.selectedGet(qsSymbol);
        if (quote != null)
            selectedRecord = quote;
        qsSymbol.release();

        if (quote == null)
            return;

        // The minimum is never below one step: volumeMin 0 with volumeStep 10 gives 10.
        int minLots = (symbol.volumeMin < symbol.volumeStep) ? symbol.volumeStep : symbol.volumeMin;

        // New and modified orders range up to the symbol's maximum. A close is capped at the
        // position's volume, and its minimum drops to that volume when the position is smaller
        // than minLots: a position of 5 with minLots 10 allows exactly 5. Any other action leaves
        // the range unchanged.
        if (action == 0) {
            volumeSpinner.setMaxValue(symbol.volumeMax);
            volumeSpinner.setMinValue(minLots);
        } else if (action == 1) {
            volumeSpinner.setMaxValue(transaction.volume);
            if (minLots > transaction.volume)
                volumeSpinner.setMinValue(transaction.volume);
            else
                volumeSpinner.setMinValue(minLots);
        } else if (action == 4) {
            volumeSpinner.setMaxValue(symbol.volumeMax);
            volumeSpinner.setMinValue(minLots);
        }
        volumeSpinner.setStep(symbol.volumeStep);

        // Rounds the volume down to a whole number of steps: 37 with step 10 becomes 30. The
        // operands are integral, so a step of 0 would throw ArithmeticException here.
        transaction.volume -= transaction.volume % symbol.volumeStep;
        volumeSpinner.setValue(transaction.volume);
        volumeSpinner.setDigits(2);

        stopLossSpinner.setTickSize(symbol.tickSize);
        takeProfitSpinner.setTickSize(symbol.tickSize);
        priceSpinner.setTickSize(symbol.tickSize);

        stopLossSpinner.setDeferCorrectEnabled(true);
        takeProfitSpinner.setDeferCorrectEnabled(true);
        priceSpinner.setDeferCorrectEnabled(true);

        stopLossSpinner.setDigits(symbol.digits);
        takeProfitSpinner.setDigits(symbol.digits);
        priceSpinner.setDigits(symbol.digits);

        transaction.digits = selectedRecord.digits;
        // Only a change to a different symbol clears price, stop loss and take profit, both in
        // transaction and in the spinners, so one symbol's levels never carry over to another;
        // reselecting the same symbol keeps them.
        if (transaction.symbol == null || !transaction.symbol.equals(selectedRecord.symbol)) {
            transaction.symbol = selectedRecord.symbol;

            transaction.stopLoss = transaction.takeProfit = transaction.price = 0;
            stopLossSpinner.setValue(0);
            takeProfitSpinner.setValue(0);
            priceSpinner.setValue(0);
        }

        orderTypeAdapter.setSymbol(symbol, transaction.volume);

        setQuotesRecord(selectedRecord);

        updateSymbol(symbol);

        // Re-runs the layout for the current order type, then the title and the button checks, all
        // of which read the transaction updated above.
        onOrderTypeSelected(orderTypeSpinner.getSelectedItemPosition());

        updateTitle();

        updateButtonsState();
    }

    /**
     * Searches symbolAdapter by name, and the first match goes through onSymbolSelected. false
     * means the record's symbol is not listed, and onViewCreated reports that through navigator.
     */
    private boolean selectSymbolOf(SelectedRecord quote) {
        if (quote == null)
            return false;

        int item = 0;
        while (item < symbolAdapter.getCount()) {
            TradeSymbol symbol = (TradeSymbol) symbolAdapter.getItem(item);
            if (symbol != null && symbol.name.equals(quote.symbol)) {
                onSymbolSelected(item);
                return true;
            }
            ++item;
        }
        return false;
    }

    /**
     * For types 66 and 70, the sell and buy labels each get a bold first line and a second line
     * with the by-market text in the light face at 12 dp; other types show the plain words. The
     * close button text switches on the same test.
     */
    private void updateButtonLabels() {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        Typeface boldTypeface = TypefaceCache.getTypeface(3, context);
        Typeface lightTypeface = TypefaceCache.getTypeface(2, context);

        boolean marketSell = (transaction.transactionType == 66 || transaction.transactionType == 70);
        // Size converted from 12 dp and truncated to whole pixels by the cast.
        int fontSize = (int) DisplayUtils.dpToPx(12, resources);

        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.sell));
        if (marketSell) {
            builder.append('\n');
            int marketStart = builder.length();
            int marketLen = builder.length();
            if (marketLen > 0) {
                builder.setSpan(new MetaTraderBaseActivity.FontSpan(boldTypeface), 0, marketLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder.append(resources.getString(R.string.by_market));
            if (builder.length() > marketStart) {
                builder.setSpan(new MetaTraderBaseActivity.FontSpan(lightTypeface, fontSize), marketStart, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        sellButton.setText(builder);
        builder = new SpannableStringBuilder(getString(R.string.buy));
        if (marketSell) {
            builder.append('\n');
            int marketStart = builder.length();
            int marketLen = builder.length();
            if (marketLen > 0) {
                builder.setSpan(new MetaTraderBaseActivity.FontSpan(boldTypeface), 0, marketLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder.append(resources.getString(R.string.by_market));
            if (builder.length() > marketStart) {
                builder.setSpan(new MetaTraderBaseActivity.FontSpan(lightTypeface, fontSize), marketStart, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        buyButton.setText(builder);
        closeButton.setText(marketSell ? R.string.close_buy_by_market : R.string.close);
    }

    /**
     * Enables each button only if tradeCheckTransaction accepts the request that button would
     * send, and disables every checked button when there is no terminal. All tests run on
     * draftTransaction, so trying both sides never changes transaction.
     */
    @Override
    protected void updateButtonsState() {
        TerminalTrade api = TerminalInstance.getInstance();
        if (draftTransaction == null) {
            draftTransaction = new TradeTransaction();
        }
        TradeTransaction qs = draftTransaction;

        qs.ticket = transaction.ticket;
        qs.orderStatus = transaction.orderStatus;
        qs.symbol = transaction.symbol;
        qs.digits = transaction.digits;
        qs.volume = transaction.volume;
        qs.transactionType = transaction.transactionType;
        qs.orderType = transaction.orderType;
        qs.stopLoss = transaction.stopLoss;
        qs.takeProfit = transaction.takeProfit;
        qs.price = transaction.price;
        qs.requestStatus = transaction.requestStatus;
        qs.expiration = transaction.expiration;
        qs.profit = transaction.profit;
        qs.swap = transaction.swap;

        if (qs.transactionType == 67) {
            placeButton.setEnabled(api != null && api.tradeCheckTransaction(qs));
        }
        // Type 64 is checked twice: sell as orderType 1 at bid, then buy as orderType 0 at ask.
        // Type 66 does the same at price 0.
        if (qs.transactionType == 64) {
            qs.orderType = 1;
            qs.price = selectedRecord.getBid();
            sellButton.setEnabled(api != null && api.tradeCheckTransaction(qs));
            qs.orderType = 0;
            qs.price = selectedRecord.getAsk();
            buyButton.setEnabled(api != null && api.tradeCheckTransaction(qs));
        }
        if (qs.transactionType == 66) {
            qs.price = 0;
            qs.orderType = 1;
            sellButton.setEnabled(api != null && api.tradeCheckTransaction(qs));
            qs.orderType = 0;
            buyButton.setEnabled(api != null && api.tradeCheckTransaction(qs));
        }
        if (qs.transactionType == 65 || qs.transactionType == 69) {
            placeButton.setEnabled(api != null && api.tradeCheckTransaction(qs));
        }
        // Modify additionally needs a positive price, so an order whose price is still 0 cannot be
        // modified.
        if (qs.transactionType == 71) {
            modifyButton.setEnabled(api != null && qs.price > 0 && api.tradeCheckTransaction(qs));
        }
        // Only types 64 and 66 show the close button with its live profit label.
        if (draftTransaction.transactionType == 64 ||
            draftTransaction.transactionType == 66) {
            updateCloseButton();
        }
    }

    /**
     * Runs on the timer thread, so it only clears resetTask and posts resetRunnable to the UI
     * thread. If getActivity returns null when it fires, the reset is skipped.
     */
    private class ResetTask extends TimerTask {
        @Override
        public void run() {
            resetTask = null;
            // post reset runnable on main thread
            Activity activity = getActivity();
            if (activity != null)
                activity.runOnUiThread(resetRunnable);
        }
    }

    /**
     * Ends the display of a trade result: restores the live quote, unlocks the inputs, shows the
     * result text for code 135, clears requestPending and rebuilds the menu. setRequestMode(true)
     * comes last and brings back the request bar for types 65 and 69.
     */
    private final Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            updateQuotes(0, 0, false);
            if (getView() != null) {
                requestButton.setEnabled(true);
                volumeSpinner.setEnabled(true);
                orderTypeSpinner.setEnabled(true);
                showRequestResult(135);
            }
            requestPending = false;
            Activity activity = getActivity();
            if (activity != null) {
                activity.invalidateOptionsMenu();
            }
            setRequestMode(true);
        }
    };

    /**
     * Event 0 carrying a TradeTransaction is a trade result, and event 0 with other data is
     * ignored. Events 143 and 142 only change the status text, and any other id is passed to
     * showRequestResult as a return code.
     */
    private ScreenNavigator terminalListener = new ScreenNavigator() {

        @Override
        public void navigateTo(int id, int offset, Object data) {

            if (id == 0) {
                if (data instanceof TradeTransaction) {
                    TradeTransaction qs = (TradeTransaction) data;
                    onTradeResult(qs);
                }
            } else if (id == 143) {
                showRequestInProcess();
            } else if (id == 142) {
                showRequestPending();
            } else {
                showRequestResult(id);
            }
        }
    };

    /**
     * The result's profit and swap fields are passed to updateQuotes as bid and ask. After that
     * the inputs unlock, the navigation bar returns, and the reset is scheduled 5000 ms later.
     */
    private void onTradeResult(TradeTransaction qs) {
        View root = getView();
        if (root == null)
            return;

        updateQuotes(qs.profit, qs.swap, true);

        View progress = root.findViewById(R.id.spinner_progress);
        if (progress != null)
            progress.setVisibility(View.GONE);

        setViewVisible(R.id.request_status_row, false);

        volumeSpinner.setEnabled(true);
        orderTypeSpinner.setEnabled(true);
        setRequestMode(false);
        setRequestMode(false);

        resetTask = new ResetTask();
        timer.schedule(resetTask, 5000L);
    }

    /**
     * Creates the adapters and the expiration picker, reads the arguments and inflates the layout.
     * It still inflates after reporting through navigator, so the fragment always has a view.
     * Arguments are usable with a non-empty "symbol" or an "order" of 0 or more; action comes from
     * "action" and defaults to 0.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        symbolAdapter = new SymbolAdapter(getActivity());
        symbolAdapter.refresh();
        if (symbolAdapter.getCount() == 0) {
            navigator.handleEvent(this);
        }

        orderTypeAdapter = new OrderTypeAdapter(getActivity());
        expirationAdapter = new ExpirationSpinnerAdapter(getActivity());

        expirationPicker = DateTimePickerDialog.create(requireContext(), R.string.expiration);
        if (expirationPicker != null)
            expirationPicker.setCallback(this);

        Bundle data = getArguments();
        if (data == null) {
            action = 0;
            navigator.handleEvent(this);
        } else {
            boolean hasData;
            boolean hasSelection = !TextUtils.isEmpty(data.getString("symbol", null));
            boolean hasOrder = data.getInt("order", -1) >= 0;
            hasData = hasSelection || hasOrder;
            if (!hasData) {
                navigator.handleEvent(this);
            }
            action = data.getInt("action", 0);
        }

        return inflater.inflate(R.layout.fragment_order, container, false);
    }

    /**
     * Subscribes only while resumed, so a paused form gets no terminal events. onPause cancelled
     * the reset task, so a result quote still held is reset here immediately.
     */
    @Override
    public void onResume() {
        super.onResume();

        TerminalPublisher publisher = TerminalInstance.getInstance();
        if (publisher == null) {
            return;
        }

        publisher.subscribe((short) 2000, terminalListener);

        updateTitle();

        if (resetRunnable != null && bid != 0 && ask != 0) {
            resetRunnable.run();
        }
    }

    /**
     * Mirrors onResume. Without a terminal the early return also skips cancelling the reset task.
     */
    @Override
    public void onPause() {
        super.onPause();

        TerminalPublisher publisher = TerminalInstance.getInstance();
        if (publisher == null) {
            return;
        }

        publisher.unsubscribe((short) 2000, terminalListener);

        if (resetTask != null) {
            resetTask.cancel();
            resetTask = null;
        }
    }

    /**
     * Cancelling the timer discards any reset still scheduled and ends its thread.
     */
    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Only a new order (action 0) can change symbol. The item is disabled while a request is
     * pending, so request start and end both rebuild the menu.
     */
    @Override
    public void addMenuItems(Menu menu, MenuInflater menuInflater) {
        super.addMenuItems(menu, menuInflater);
        if (action == 0) {
            MenuItem item = menu.add(0, R.id.order_symbol, 0, R.string.symbol);
            item.setIcon(new IconLoader(requireContext()).getIcon(R.drawable.ic_change_symbol));
            item.setEnabled(!requestPending);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    /**
     * Value the price, stop loss and take profit spinners start from when they have none: the
     * current bid, or 0 without a selected record.
     */
    @Override
    public double getInitialPrice(View v) {
        if (selectedRecord != null)
            return selectedRecord.getBid();
        return 0;
    }

    /**
     * Binds the controls and fills them from transaction, or returns early leaving them unbound if
     * the inherited records, any control or the symbol list is missing. The symbol is selected
     * before the order type adapter is attached, so selectSymbol has already given that adapter
     * its symbol and volume.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (selectedRecord == null || transaction == null)
            return;

        orderTypeSpinner = view.findViewById(R.id.order_type);
        volumeSpinner = view.findViewById(R.id.volume);
        stopLossSpinner = view.findViewById(R.id.sl);
        takeProfitSpinner = view.findViewById(R.id.tp);
        deviationSpinner = view.findViewById(R.id.deviation);
        priceSpinner = view.findViewById(R.id.price);

        buyButton = view.findViewById(R.id.button_buy);
        sellButton = view.findViewById(R.id.button_sell);
        closeButton = view.findViewById(R.id.button_close);
        placeButton = view.findViewById(R.id.button_place);
        modifyButton = view.findViewById(R.id.button_modify);
        requestButton = view.findViewById(R.id.button_request);

        expirationSpinner = view.findViewById(R.id.expiration);

        // The early return comes before any listener is attached, so this fragment's click, item
        // and amount handlers never fire with null fields.
        if (volumeSpinner == null
         || stopLossSpinner == null || takeProfitSpinner == null || deviationSpinner == null
         || priceSpinner == null
         || buyButton == null || sellButton == null || closeButton == null
         || expirationSpinner == null
         || placeButton == null || orderTypeSpinner == null || requestButton == null
         || modifyButton == null)
            return;

        if (symbolAdapter.getCount() == 0)
            return;

        // The inherited record's symbol must be in the list; otherwise navigator handles it and
        // nothing else is bound.
        if (!selectSymbolOf(selectedRecord)) {
            navigator.handleEvent(this);
            return;
        }

        volumeSpinner.setValue(transaction.volume);
        expirationSpinner.setAdapter(expirationAdapter);

        if (orderTypeSpinner != null) {
            orderTypeSpinner.setAdapter(orderTypeAdapter);
            orderTypeSpinner.setOnItemSelectedListener(this);

            // The order type picker is visible only for new orders. For close and modify it is
            // hidden, but onOrderTypeSelected(0) still sets the layout.
            setViewVisible(R.id.order_type, action == 0);

            onOrderTypeSelected(0);
        }

        // A close shows the position's stop loss and take profit read-only, and a level of 0
        // appears as a static formatted zero.
        if (action == 1) {
            volumeSpinner.setMaxValue(transaction.volume);
            stopLossSpinner.setEnabled(false);
            takeProfitSpinner.setEnabled(false);

            stopLossSpinner.setDoubleValue(transaction.stopLoss, selectedRecord.digits);
            takeProfitSpinner.setDoubleValue(transaction.takeProfit, selectedRecord.digits);
            if (transaction.stopLoss == 0) {
                stopLossSpinner.setAsStatic(ClipboardUtils.formatPrice(0.0, transaction.digits, 0));
            }
            if (transaction.takeProfit == 0) {
                takeProfitSpinner.setAsStatic(ClipboardUtils.formatPrice(0.0, transaction.digits, 0));
            }
        } else if (action == 4) {
            // A modify starts from the order's price, levels and expiration. Spinner item 1 is
            // selected when an expiration is set and item 0 otherwise.
            priceSpinner.setDoubleValue(transaction.price, transaction.digits);
            stopLossSpinner.setDoubleValue(transaction.stopLoss, transaction.digits);
            takeProfitSpinner.setDoubleValue(transaction.takeProfit, transaction.digits);
            expiration = transaction.expiration;
            expirationSpinner.setSelection((expiration > 0) ? 1 : 0);
            expirationAdapter.setExpirationTime(transaction.expiration);
        }

        // The deviation spinner shows requestStatus, which onAmountChanged writes back.
        deviationSpinner.setValue(transaction.requestStatus);

        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        placeButton.setOnClickListener(this);
        requestButton.setOnClickListener(this);
        modifyButton.setOnClickListener(this);

        stopLossSpinner.setOnAmountChangeListener(this);
        stopLossSpinner.setOnInitialPriceListener(this);
        takeProfitSpinner.setOnAmountChangeListener(this);
        takeProfitSpinner.setOnInitialPriceListener(this);
        priceSpinner.setOnAmountChangeListener(this);
        priceSpinner.setOnInitialPriceListener(this);
        deviationSpinner.setOnAmountChangeListener(this);
        volumeSpinner.setOnAmountChangeListener(this);
        expirationAdapter.setChangeClickListener(this);
        expirationSpinner.setOnItemSelectedListener(this);
        // A close shows only the close button, and the separator between buy and sell is hidden
        // with them.
        if (action == 1) {
            buyButton.setVisibility(View.GONE);
            sellButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            View sep = view.findViewById(R.id.button_sep);
            if (sep != null)
                sep.setVisibility(View.GONE);
        } else {
            buyButton.setVisibility(View.VISIBLE);
            sellButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
        }

        // A modify keeps its volume fixed.
        if (action == 4) {
            volumeSpinner.setEnabled(false);
        }

        updateButtonLabels();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        if (parent.getId() == R.id.order_type) {
            onOrderTypeSelected(position);
        } else if (parent.getId() == R.id.expiration) {
            // Item value 1 turns the remembered expiration on and opens the picker if no time has
            // been chosen yet; any other value sends 0. The field expiration itself is kept, so
            // switching back restores it.
            int act = (Integer) expirationAdapter.getItem(position);
            expirationAdapter.setExpirationChangeable(act == 1);
            expirationAdapter.setExpirationTime(expiration);
            if (act == 1) {
                transaction.expiration = expiration;
            } else {
                transaction.expiration = 0;
            }
            if (act == 1 && expiration == 0 && expirationPicker != null) {
                expirationPicker.show();
            }
            updateButtonsState();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onTimeSelected(long millis) {
        // A time of 0 is ignored when an expiration is already set. When the stored time is 0, the
        // spinner goes back to its first item.
        if (expiration > 0 && millis == 0) {
            return;
        }
        transaction.expiration = millis;
        expiration = transaction.expiration;

        expirationAdapter.setExpirationTime(expiration);

        if (transaction.expiration == 0) {
            expirationSpinner.setSelection(0);
        }
        updateButtonsState();
    }

    @Override
    public void onStart() {
        super.onStart();
        // With an empty symbol list the form was never built, so nothing is refreshed.
        if (symbolAdapter.getCount() == 0) {
            return;
        }
        navigateTo(11, 0, null);

        updateTitle();
    }

    /**
     * Spinners report prices as integers scaled by 10 to the power of the symbol's digits, so they
     * are divided back and rounded. Deviation and volume are stored as given. Every change ends
     * with a chart refresh and a fresh button check.
     */
    @Override
    public void onAmountChanged(View v, int dValue) {
        if (selectedRecord == null) {
            // Without a selected record nothing is stored; the change is only written to the
            // journal.
            Journal.add("Orders", "selected symbol not found");
            return;
        }
        switch (v.getId()) {
            case R.id.price: {
                // Example: dValue 123456 with 5 digits gives 123456 / 100000 = 1.23456; with 3
                // digits, 98765 gives 98.765.
                double value = RoundingUtils.round(
                    (double)dValue / (double)((int)Math.pow(10.0, (double)selectedRecord.digits)), selectedRecord.digits);
                transaction.price = value;
                break;
            }
            case R.id.sl: {
                double value = RoundingUtils.round(
                    (double)dValue / (double)((int)Math.pow(10.0, (double)selectedRecord.digits)), selectedRecord.digits);
                transaction.stopLoss = value;
                break;
            }
            case R.id.tp: {
                double value = RoundingUtils.round(
                    (double)dValue / (double)((int)Math.pow(10.0, (double)selectedRecord.digits)), selectedRecord.digits);
                transaction.takeProfit = value;
                break;
            }
            case R.id.deviation: {
                transaction.requestStatus = dValue;
                break;
            }
            case R.id.volume: {
                transaction.volume = dValue;
                // The order type adapter gets the new volume before the layout is re-run for the
                // current type, and the close label is rescaled to the new volume.
                orderTypeAdapter.setVolume(dValue);
                onOrderTypeSelected(orderTypeSpinner.getSelectedItemPosition());
                updateCloseButton();
                break;
            }
        }
        invalidateTickChart();
        updateButtonsState();
    }
}
