/*
 * Shows the progress and outcome of sending one trade transaction that arrives in the fragment
 * arguments. onCreate reads the transaction, and onViewCreated subscribes to the terminal under
 * code 2000. If the trade context is free, onViewCreated sends the transaction at once and shows
 * its description; if it is busy, it shows the current state instead. navigateTo turns incoming
 * state codes into the in-process, accepted, result or error display. While the fragment is
 * started, a repeating one-second runnable calls tradeCheckTimeout. A successful result enables a
 * copy-to-clipboard menu item and returns to the start page after two seconds.
 */
package net.syronix.metatrader4.ui.trade;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalPublisher;
import net.syronix.metatrader4.terminal.TerminalTrade;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.types.TradeRecord;
import net.syronix.metatrader4.types.TradeTransaction;

import unnamed.ClipboardUtils;
import unnamed.DisplayUtils;
import androidx.navigation.NavOptions;
import unnamed.PageController;
import unnamed.ScreenNavigator;

public class OrderSendFragment extends BaseFragment implements View.OnClickListener,
                                                               ScreenNavigator {

    /**
     * Shared by the timeout poller and the auto-navigation runnable; both are removed in onStop.
     */
    private final Handler            handler = new Handler();
    /**
     * Stays null when the arguments carry no transaction; onCreate and onStart then hand this
     * fragment to navigator.handleEvent instead of sending anything.
     */
    private       TradeTransaction   pendingTransaction;
    /**
     * Set only by a successful showResult; addMenuItems reads it after invalidateOptionsMenu, so
     * the copy item appears only once a result is known.
     */
    private       boolean            hasResult        = false;
    /**
     * Text copied by the menu item: first the transaction description, then replaced by the
     * detailed result message when one exists.
     */
    private       CharSequence       resultText;
    PageController navigator;

    public OrderSendFragment() {
        super(2);
    }

    /**
     * Posted 2000 ms after a successful result so the screen leaves on its own; onStop cancels it.
     */
    private final Runnable navigateRunnable = () -> navigateToStart();

    private void navigateToStart() {
        // Cancels any pending auto-navigation so a Done or content tap and the timer do not
        // navigate twice.
        handler.removeCallbacks(navigateRunnable);

        // On tablets no page change is made; the order-send flag is set and this fragment is
        // passed to handleEvent.
        if (DisplayUtils.isTablet()) {
            navigator.setFlag(R.id.nav_order_send, Boolean.TRUE);
            navigator.handleEvent(this);
            return;
        }

        // The inclusive pop applies only when the configured start page is nav_trade itself. With
        // the default, the old nav_trade entry is popped and replaced. With another start page,
        // that page stays and nav_trade is pushed above it.
        int startPage = Settings.getInt("UI.FirstFragment", R.id.nav_trade);
        NavOptions options = new NavOptions.Builder()
            .setPopUpTo(startPage, startPage == R.id.nav_trade)
            .build();
        navigator.requestPage(R.id.content, R.id.nav_trade, null, options);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TerminalInstance terminal = TerminalInstance.getInstance();
        Bundle args = getArguments();
        // Leaves pendingTransaction null, so onStart passes this fragment to handleEvent.
        if (terminal == null || args == null) {
            return;
        }
        // onViewCreated overwrites this argument with null after sending, so a re-created fragment
        // reads null here and does not send again.
        pendingTransaction = args.getParcelable("trade_transaction");
        if (pendingTransaction == null) {
            navigator.handleEvent(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_send, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TerminalPublisher connector = TerminalInstance.getInstance();
        if (connector != null) {
            // Pairs with the subscribe call in onViewCreated, using the same code 2000.
            connector.unsubscribe((short) 2000, this);
        }
    }

    @Override
    public void navigateTo(int from, int ticket, Object extra) {
        // Only code 0 carries a result, and its ticket and extra values go to showTradeResult;
        // every other code only changes the status line or shows an error.
        switch (from) {
            case 143:
                showInProcess();
                break;
            case 142:
                showRequestAccepted();
                break;
            // Code 138 leaves the display as it is.
            case 138:
                // no state change to show
                break;
            case 0:
                showTradeResult(ticket, extra);
                return;
            default:
                // Any unlisted code is treated as a failure, and getErrorResourceId picks its
                // message.
                showErrorState(from);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_copy) {
            FragmentActivity activity = getActivity();
            // resultText is null until a description or result has been shown, so there is nothing
            // to copy yet.
            if (activity == null || resultText == null) {
                return false;
            }

            ClipboardUtils.copyText(activity, resultText.toString());
            Toast toast = Toast.makeText(activity, R.string.order_info_was_copied_to_clipboard,
                Toast.LENGTH_LONG);
            if (toast != null) {
                toast.show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        // Done before super.onStart, so an empty request is handed off before the screen sets its
        // title and starts polling.
        if (pendingTransaction == null) {
            navigator.handleEvent(this);
        }
        super.onStart();
        hideNavigation();
        // Transaction type 71 gets the Modify title; every other type, or no transaction, gets New
        // order.
        if (pendingTransaction != null && pendingTransaction.transactionType == 71) {
            setTitle(getString(R.string.modify));
        } else {
            setTitle(getString(R.string.new_order));
        }
        // Starts the one-second timeout poll, which re-posts itself until onStop removes it.
        handler.postDelayed(tradeCheckRunnable, 1000);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_done) {
            navigateToStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops both timers so no navigation or timeout check runs while the fragment is not
        // started.
        handler.removeCallbacks(navigateRunnable);
        handler.removeCallbacks(tradeCheckRunnable);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TerminalInstance trade = TerminalInstance.getInstance();
        // Without a terminal or a transaction, the view gets no listeners and no subscription.
        if (trade == null || pendingTransaction == null) {
            return;
        }
        View button = view.findViewById(R.id.button_done);
        if (button != null) {
            button.setOnClickListener(this);
        }
        View icon = view.findViewById(R.id.icon);
        if (icon != null) {
            icon.setBackgroundResource(R.drawable.ic_processing);
        }

        view.findViewById(R.id.content).setOnClickListener(this::onContentClick);

        trade.subscribe((short) 2000, this);
        // A free trade context means the request is sent now. A busy one shows the context's
        // current state: 142 shows accepted and any other value shows in-process.
        if (!trade.tradeContextBusy()) {
            trade.tradeTransaction(pendingTransaction);
            showTransactionInfo(pendingTransaction);
            // Clears the stored transaction so it cannot be sent a second time after re-creation.
            getArguments().putParcelable("trade_transaction", null);
        } else if (trade.tradeContextState() != 142) {
            showInProcess();
        } else {
            showRequestAccepted();
        }
    }

    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater) {
        if (hasResult) {
            MenuItem item = menu.add(0, R.id.menu_copy, 1, R.string.copy_to_clipboard);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            item.setIcon(R.drawable.ic_copy);
        }
    }

    /**
     * A tap anywhere on the content leaves the screen, just as the Done button does.
     */
    private void onContentClick(View view) {
        navigateToStart();
    }

    private void showRequestAccepted() {
        View view = getView();
        if (view == null) {
            return;
        }
        TextView status = view.findViewById(R.id.request_state);
        if (status != null) {
            status.setText(R.string.request_accepted);
        }
    }

    /**
     * A null extra shows the common error as a failure. Otherwise the title comes from getTitle,
     * and detail text is built unless ticket is 71; in that case showResult keeps the earlier
     * resultText and info text.
     */
    private void showTradeResult(final int ticket, final Object trId) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        SpannableStringBuilder details = null;

        if (trId == null) {
            showResult(false, getString(R.string.request_common_error), null);
            return;
        }

        if (ticket != 71) {
            details = TradeTransaction.buildMessage(activity, ticket, trId);
        }
        String mainMessage = TradeTransaction.getTitle(activity, ticket, trId);
        showResult(true, mainMessage, details);
    }

    private void showErrorState(int state) {
        View view = getView();
        if (view == null) {
            return;
        }

        // Failure path: no auto-navigation and no copy item, only the not-done icon and the mapped
        // error text.
        showResult(false, getString(TradeTransaction.getErrorResourceId(state)), null);

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        if (icon != null) {
            icon.setBackgroundResource(R.drawable.ic_not_done);
        }
    }

    private void showTransactionInfo(TradeTransaction transaction) {
        View view = getView();
        if (view == null) {
            return;
        }
        TextView status = view.findViewById(R.id.request_state);
        if (status != null) {
            status.setText(R.string.request_in_way);
        }

        TextView info = view.findViewById(R.id.request_result_info);
        if (info != null) {
            TerminalTrade trade = TerminalInstance.getInstance();
            if (trade == null) {
                return;
            }
            // A record is looked up only for a positive ticket; for ticket 0 or below the
            // description is built with a null record.
            TradeRecord record = transaction.ticket > 0 ? trade.tradeGet(transaction.ticket) : null;
            // Saved for the copy menu before any result arrives.
            resultText = transaction.buildDescription(getActivity(), record);
            info.setText(resultText);
        }
    }

    private final Runnable tradeCheckRunnable = new Runnable() {
        @Override
        public void run() {
            TerminalTrade trade = TerminalInstance.getInstance();
            if (trade == null) {
                return;
            }
            // Removing before posting keeps at most one pending copy of this runnable. If the
            // terminal is gone, the runnable returns without re-posting, and polling resumes on
            // the next onStart.
            trade.tradeCheckTimeout();
            handler.removeCallbacks(tradeCheckRunnable);
            handler.postDelayed(tradeCheckRunnable, 1000);
        }
    };

    private void showInProcess() {
        View view = getView();
        if (view == null) {
            return;
        }
        TextView status = view.findViewById(R.id.request_state);
        if (status != null) {
            status.setText(R.string.request_in_process);
        }
    }

    private void showResult(boolean isOk, String message, SpannableStringBuilder details) {
        // Stored before the view check, so the copy text is updated even when no view exists.
        if (details != null) {
            resultText = details;
        }

        View view = getView();
        Activity activity = getActivity();
        if (view == null || activity == null) {
            return;
        }

        TextView status = view.findViewById(R.id.request_state);
        if (status != null) {
            status.setText(message);
            status.setGravity(android.view.Gravity.CENTER);
        }

        // Only success shows details, enables the copy menu, switches the button to Done and
        // schedules the return.
        if (isOk) {
            TextView info = view.findViewById(R.id.request_result_info);
            if (info != null) {
                if (details != null) {
                    info.setText(details);
                    info.setVisibility(View.VISIBLE);
                }
            }
            hasResult = true;
            activity.invalidateOptionsMenu();
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            if (icon != null) {
                icon.setBackgroundResource(R.drawable.ic_done);
            }
            Button button = (Button) view.findViewById(R.id.button_done);
            button.setText(R.string.button_done);

            // Returns to the start page 2000 ms after a successful result unless onStop or a
            // manual tap cancels it.
            handler.postDelayed(navigateRunnable, 2000);
        }

        // The spinner is hidden for both success and failure.
        View spinner = view.findViewById(R.id.spinner_progress);
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
    }
}
