/*
 * Exercises the trade page list under Robolectric. openTradePage logs in, waits until trading is
 * allowed and switches to TradeFragment. send issues a transaction straight through the terminal
 * and waits until its ticket is both held by the terminal and shown as a list row. rowOf maps a
 * ticket to its adapter position and underlies shown, chooseFromRowMenu and most assertions. The
 * tests cover row order, live profit and account totals, the sort popup, the close, modify and
 * delete actions of the row menu, and the details popup shown on tablets. openTradePage must run
 * first, because every helper reads the activity field it sets.
 */
package net.syronix.metatrader4.ui.trade;

import static net.syronix.metatrader4.HostDevice.idle;
import static net.syronix.metatrader4.HostDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.syronix.metatrader4.HostDevice;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.ServerRecord;
import net.syronix.metatrader4.types.TradeInfoRecord;
import net.syronix.metatrader4.types.TradeRecord;
import net.syronix.metatrader4.types.TradeTransaction;
import net.syronix.metatrader4.ui.MainActivity;

import unnamed.ClipboardUtils;
import unnamed.DisplayUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TradePageTest {

  @Rule public final HostDevice device = new HostDevice();

  private MainActivity activity;

  /**
   * No terminal field is kept, so every helper reads the current instance from getInstance.
   */
  private TerminalInstance terminal() {
    return TerminalInstance.getInstance();
  }



  /** Logs in as the login screen does and opens the trade page from the bottom bar. */
  private void openTradePage() throws Exception {
    // Creates the terminal, registers account 1001 on the first server and connects before the
    // activity is built.
    TerminalInstance terminal = TerminalInstance.create(RuntimeEnvironment.getApplication(), null);
    List<ServerRecord> servers = new ArrayList<>();
    terminal.serversGet(servers);
    MQString login = new MQString();
    login.addString("1001");
    terminal.accountsAdd(servers.get(0).hash, login, 1001, "secret1");
    terminal.connectWithPassword(1001, "secret1", true);
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Trading must be allowed before the trade page is opened and any request is sent.
    waitFor(() -> terminal().tradeAllowed());
    activity.findViewById(R.id.bottom_bar_trade).performClick();
    idle(500);
    assertTrue(page() instanceof TradeFragment);
  }

  private Fragment page() {
    Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.content);
    List<Fragment> pages = host.getChildFragmentManager().getFragments();
    return pages.get(pages.size() - 1);
  }

  /** Sends a request the way the order screen does (one tradeTransaction call) and waits for its ticket. */
  private int send(int action, int type, String symbol, int volume, double price) throws Exception {
    TradeTransaction tt = new TradeTransaction();
    tt.transactionType = action;
    tt.orderType = type;
    tt.symbol = symbol;
    tt.volume = volume;
    tt.price = price;
    // The ticket count is taken before sending, and the wait also requires the trade context to be
    // free before the next request goes out.
    int before = tickets().size();
    assertTrue(terminal().tradeTransaction(tt));
    waitFor(() -> tickets().size() > before && !terminal().tradeContextBusy());
    List<Integer> after = tickets();
    // Tickets are sorted ascending, so the last one is taken as the new ticket; this relies on a
    // new ticket being larger than the existing ones.
    int ticket = after.get(after.size() - 1);
    // Also waits for the page's adapter to show the ticket, so callers can use rowOf straight
    // away.
    waitFor(() -> rowOf(ticket) >= 0);
    return ticket;
  }

  private List<Integer> tickets() {
    List<TradeRecord> trades = new ArrayList<>();
    terminal().tradeGet(trades);
    List<Integer> tickets = new ArrayList<>();
    for (TradeRecord t : trades) {
      tickets.add(t.ticket);
    }
    tickets.sort(null);
    return tickets;
  }

  private ListView list() {
    return activity.findViewById(R.id.trades);
  }

  /** The list row (header excluded) that shows the ticket, or -1. */
  private int rowOf(int ticket) {
    // Positions index the whole adapter, but only TradeRecord items can match, so rows such as the
    // Integer 'Orders' title are passed over.
    ListAdapter adapter = list().getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      Object item = adapter.getItem(i);
      if (item instanceof TradeRecord && ((TradeRecord) item).ticket == ticket) {
        return i;
      }
    }
    return -1;
  }

  private TradeRecord shown(int ticket) {
    int row = rowOf(ticket);
    return row < 0 ? null : (TradeRecord) list().getAdapter().getItem(row);
  }

  /** Long-presses the ticket's row and picks the menu entry titled with the string. */
  private void chooseFromRowMenu(int ticket, int title) {
    ListView list = list();
    int position = rowOf(ticket);
    // The ticket is passed as the row id, and the menu the listener opens is then read as the
    // latest alert dialog.
    list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, ticket);
    AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    ListView items = menu.getListView();
    for (int i = 0; i < items.getAdapter().getCount(); i++) {
      // Entries are matched on whether their text contains the title, so an entry with extra text
      // around the title still matches.
      if (String.valueOf(items.getAdapter().getItem(i)).contains(activity.getString(title))) {
        shadowOf(menu).clickOnItem(i);
        idle(300);
        return;
      }
    }
    throw new AssertionError("no menu entry " + activity.getString(title));
  }

  @Test
  public void listsPositionsAndOrdersWithMovingProfitAndAccountTotals() throws Exception {
    openTradePage();
    // Sends one request of volume 100 and one of volume 10 at price 1.0; the second is expected to
    // show under the orders title.
    int buy = send(66, 0, "EURUSD", 100, 0);
    int limit = send(67, 2, "EURUSD", 10, 1.0);

    // positions first, then the "Orders" title row, then the pending orders
    int row = rowOf(buy);
    // The title row holds an Integer string resource, and it must be R.string.orders, directly
    // below the buy.
    assertEquals(activity.getString(R.string.orders), list().getAdapter().getItem(row + 1) instanceof Integer
        ? activity.getString((Integer) list().getAdapter().getItem(row + 1)) : null);
    assertEquals(row + 2, rowOf(limit));

    double profit = shown(buy).profit;
    // Polls up to 30 times, sleeping 200 ms and idling 200 ms each time, until the shown profit
    // changes, which shows the list updates as prices move.
    for (int i = 0; i < 30 && shown(buy).profit == profit; i++) {
      Thread.sleep(200);
      idle(200);
    }
    assertNotEquals(profit, shown(buy).profit, 0);
    TradeRecord position = shown(buy);
    // one lot is 100000 euros: the profit is the price move times the contract, at the price it would close at
    assertEquals((position.closePrice - position.openPrice) * 100000, position.profit, 0.011);
    // closePrice must follow the current EURUSD bid within 0.00002.
    assertEquals(terminal().selectedGet(symbol("EURUSD")).getBid(), position.closePrice, 0.00002);

    TradeInfoRecord info = new TradeInfoRecord();
    assertTrue(terminal().tradeGetInfo(info));
    // The account starts from a balance of 10000, and equity is the balance plus the floating
    // profit.
    assertEquals(10000, info.balance, 0.001);
    assertEquals(info.balance + info.profit, info.equity, 0.011);
    // 100000 euros at 1:100 is 1000 euros of margin, in dollars; the pending order takes none
    assertEquals(1000 * position.closePrice, info.margin, 1);
    // Free margin and margin level follow from equity and margin: equity 10005 with margin 1100
    // gives 8905 free and a level of about 909.5%.
    assertEquals(info.equity - info.margin, info.marginFree, 0.011);
    assertEquals(info.equity / info.margin * 100, info.marginLevel, 0.011);
  }

  @Test
  public void sortMenuSortsTheListAndTheSameChoiceTurnsItAround() throws Exception {
    openTradePage();
    // GBPUSD opens at least a second before EURUSD so that their open times, kept in seconds,
    // differ.
    int gbp = send(66, 0, "GBPUSD", 10, 0);
    Thread.sleep(1100); // open times are in seconds
    int eur = send(66, 0, "EURUSD", 10, 0);
    // the page starts sorted by symbol, ascending
    assertTrue(rowOf(eur) < rowOf(gbp));

    // Choosing the symbol sort that is already active reverses it, so GBPUSD comes first and the
    // direction reads false.
    chooseSort(R.string.sort_by_symbol);
    assertTrue(rowOf(gbp) < rowOf(eur));
    assertFalse(terminal().tradeSortDirection());

    // Switching to time sort sets mode 0 and keeps the descending direction, so the newer EURUSD
    // stays above GBPUSD.
    chooseSort(R.string.sort_by_time);
    assertEquals(0, terminal().tradeSortMode());
    assertTrue(rowOf(eur) < rowOf(gbp)); // still descending: the newer first
  }

  private void chooseSort(int title) {
    ((View) activity.findViewById(R.id.actionbar_menu)).findViewById(R.id.menu_trade_sort).performClick();
    idle(300);
    // The popup is taken as the newest window, and its ListView is found by walking that window's
    // views.
    List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
    ListView items = findList(windows.get(windows.size() - 1));
    for (int i = 0; i < items.getAdapter().getCount(); i++) {
      // Entries are matched on whether the text1 of each built row view starts with the title.
      if (String.valueOf(((TextView) items.getAdapter().getView(i, null, items).findViewById(android.R.id.text1))
          .getText()).startsWith(activity.getString(title))) {
        items.performItemClick(null, i, i);
        idle(500);
        return;
      }
    }
    throw new AssertionError("no sort entry");
  }

  /**
   * Depth-first search that returns the first ListView in the tree, or null if there is none.
   */
  private static ListView findList(View view) {
    if (view instanceof ListView) {
      return (ListView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        ListView found = findList(((ViewGroup) view).getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  @Test
  public void closingAPositionBooksItsProfitIntoTheBalanceAndTheHistory() throws Exception {
    openTradePage();
    int buy = send(66, 0, "EURUSD", 100, 0);

    // Opens the close screen from the row menu and presses its close button.
    chooseFromRowMenu(buy, R.string.position_close);
    activity.findViewById(R.id.button_close).performClick();
    // Waits for the terminal to drop the ticket, then reopens the trade page so the list is read
    // again.
    waitFor(() -> terminal().tradeGet(buy) == null);
    activity.findViewById(R.id.bottom_bar_trade).performClick();
    idle(500);

    assertEquals(-1, rowOf(buy));
    TradeRecord deal = null;
    // Scans the whole history, and the last record carrying the buy's ticket is the one kept.
    for (int i = 0; i < terminal().tradeHistoryTotal(); i++) {
      TradeRecord r = terminal().tradeHistoryGet(i);
      if (r.ticket == buy) {
        deal = r;
      }
    }
    assertNotNull(deal);
    assertEquals(0, deal.type);
    // Volume 100 closes with the price move times 100000, within about a cent, and that profit is
    // added to the starting 10000.
    assertEquals((deal.closePrice - deal.openPrice) * 100000, deal.profit, 0.011);
    TradeInfoRecord info = new TradeInfoRecord();
    terminal().tradeGetInfo(info);
    assertEquals(10000 + deal.profit, info.balance, 0.001);
    // With no position left, no margin is held.
    assertEquals(0, info.margin, 0);
  }

  @Test
  public void modifyingAPositionSetsItsStops() throws Exception {
    openTradePage();
    int buy = send(66, 0, "EURUSD", 100, 0);

    chooseFromRowMenu(buy, R.string.order_modify);
    ((EditText) activity.findViewById(R.id.sl).findViewById(R.id.price_edit)).setText("1.00000");
    ((EditText) activity.findViewById(R.id.tp).findViewById(R.id.price_edit)).setText("1.20000");
    activity.findViewById(R.id.button_modify).performClick();
    idle(100);
    // the request shows the values before and after
    assertTrue(((TextView) activity.findViewById(R.id.request_result_info)).getText().toString()
        .contains("sl: 0.00000 -> 1.00000"));
    // Waits until the terminal reports a stop loss, then reopens the trade page so the row shows
    // the new values.
    waitFor(() -> terminal().tradeGet(buy).stopLoss != 0);
    activity.findViewById(R.id.bottom_bar_trade).performClick();
    idle(500);

    assertEquals(1.0, shown(buy).stopLoss, 0);
    assertEquals(1.2, shown(buy).takeProfit, 0);
  }

  @Test
  public void deletingAPendingOrderFromItsRowMenuRemovesIt() throws Exception {
    openTradePage();
    int buy = send(66, 0, "EURUSD", 10, 0);
    int limit = send(67, 2, "EURUSD", 10, 1.0);

    chooseFromRowMenu(limit, R.string.order_delete);
    // Deleting asks for confirmation, which is accepted with the positive button.
    AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitFor(() -> rowOf(limit) < 0);

    assertEquals(-1, rowOf(limit));
    assertNull(terminal().tradeGet(limit));
    // The buy row stays. With the order gone, the title row goes too, so the buy is the last row
    // in the adapter.
    assertTrue(rowOf(buy) >= 0);
    // the "Orders" title goes with the last order
    assertEquals(rowOf(buy) + 1, list().getAdapter().getCount());
  }

  @Test
  public void tabletRowTapShowsTheDetailsPopupWhoseCloseOpensTheOrderScreen() throws Exception {
    openTradePage();
    int buy = send(66, 0, "EURUSD", 100, 0);
    // Tablet mode is switched on while the quotes page is showing, so the trade page is opened
    // again with it on.
    activity.findViewById(R.id.bottom_bar_quotes).performClick();
    idle(300);
    DisplayUtils.setTablet(true);
    try {
      activity.findViewById(R.id.bottom_bar_trade).performClick();
      idle(500);
      int position = rowOf(buy);
      // A plain tap rather than a long press is performed on the row, with the ticket as the id.
      list().performItemClick(list().getChildAt(position), position, buy);
      idle(300);

      // The details popup is taken as the newest window.
      List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
      View popup = windows.get(windows.size() - 1);
      assertEquals("EURUSD", ((TextView) popup.findViewById(R.id.symbol)).getText().toString());
      // The popup shows the row's profit formatted to two decimals.
      assertEquals(ClipboardUtils.formatPrice(shown(buy).profit, 2),
          ((TextView) popup.findViewById(R.id.profit)).getText().toString());
      popup.findViewById(R.id.button_close).performClick();
      idle(300);
      assertTrue(page() instanceof OrderFragment);
      // The popup's close button opens OrderFragment with the ticket in its "order" argument.
      assertEquals(buy, page().getArguments().getInt("order"));
    } finally {
      // Tablet mode is switched off even when an assertion fails, so the setting does not carry
      // into other tests.
      DisplayUtils.setTablet(false);
    }
  }

  /**
   * Wraps a plain name in an MQString for terminal lookups such as selectedGet.
   */
  private static MQString symbol(String name) {
    MQString s = new MQString();
    s.addString(name);
    return s;
  }
}
