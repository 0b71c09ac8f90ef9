/*
 * Robolectric tests of the history page. tradeAndOpenHistory connects account 1001, opens two
 * positions on the first selected symbol, closes them through TerminalInstance.tradeTransaction
 * and taps the history tab. The tests then read deals from the list's adapter and totals from
 * views inside the list. They use the toolbar menus to sort, filter by symbol and set a custom
 * period, and compare the results with tradeGetInfo and tradePeriod. The terminal, activity and
 * symbol fields are set in that setup and shared by every helper, so it runs first in each test.
 */
package net.syronix.metatrader4.ui.history;

import static net.syronix.metatrader4.HostDevice.idle;
import static net.syronix.metatrader4.HostDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.ClipboardUtils;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

  @Rule public final HostDevice device = new HostDevice();

  private TerminalInstance terminal;
  private MainActivity activity;
  /**
   * The traded symbol. send copies it into each transaction, so it must be set before any
   * transaction is built.
   */
  private String symbol;



  private Fragment page() {
    List<Fragment> pages = activity.getSupportFragmentManager().findFragmentById(R.id.content)
        .getChildFragmentManager().getFragments();
    return pages.get(pages.size() - 1);
  }

  /**
   * Returns a new list on each call, filled by tradeGet with the trades the terminal holds at that
   * moment.
   */
  private List<TradeRecord> positions() {
    List<TradeRecord> trades = new ArrayList<>();
    terminal.tradeGet(trades);
    return trades;
  }

  /**
   * Returns whether the terminal accepted the request. The action and type codes pass through
   * unchanged: the setup opens with 64 and closes with 68.
   */
  private boolean send(int action, int type, int ticket, int volume) {
    TradeTransaction t = new TradeTransaction();
    t.transactionType = action;
    t.orderType = type;
    t.ticket = ticket;
    t.symbol = symbol;
    t.volume = volume;
    return terminal.tradeTransaction(t);
  }

  /** Connects as the login screen does, opens a buy and a sell and closes both as the order screen does. */
  private void tradeAndOpenHistory() throws Exception {
    terminal = TerminalInstance.create(RuntimeEnvironment.getApplication(), null);
    List<ServerRecord> servers = new ArrayList<>();
    terminal.serversGet(servers);
    MQString login = new MQString();
    login.addString("1001");
    terminal.accountsAdd(servers.get(0).hash, login, 1001, "secret1");
    terminal.connectWithPassword(1001, "secret1", true);
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Waits both for trading to be allowed and for a first selected symbol, because
    // selectedGetAt(0) is dereferenced next.
    waitFor(() -> terminal.tradeAllowed() && terminal.selectedGetAt(0) != null);
    symbol = terminal.selectedGetAt(0).symbol;
    // Types 0 and 1 are sent with volume 100. count is taken before each send, so the wait looks
    // for exactly one new trade. The next request is not made until tradeContextBusy reads false.
    for (int type = 0; type < 2; type++) {
      int count = positions().size();
      assertTrue(send(64, type, 0, 100));
      waitFor(() -> positions().size() == count + 1 && !terminal.tradeContextBusy());
    }
    idle(2000); // let prices move
    // Iterates the list that positions returned once, closing each trade with its own type, ticket
    // and volume. It waits until tradeGet no longer finds that ticket.
    for (TradeRecord p : positions()) {
      assertTrue(send(68, p.type, p.ticket, p.volume));
      waitFor(() -> terminal.tradeGet(p.ticket) == null && !terminal.tradeContextBusy());
    }
    activity.findViewById(R.id.bottom_bar_history).performClick();
    idle(1000);
    assertTrue(page() instanceof HistoryFragment);
  }

  private ListView list() {
    return page().getView().findViewById(R.id.history);
  }

  /** The deals the list shows (its period header excluded). */
  private List<TradeRecord> deals() {
    // Items that are not TradeRecord are skipped. A list holding two deals plus a header therefore
    // yields size 2.
    List<TradeRecord> deals = new ArrayList<>();
    for (int i = 0; i < list().getAdapter().getCount(); i++) {
      Object item = list().getAdapter().getItem(i);
      if (item instanceof TradeRecord) {
        deals.add((TradeRecord) item);
      }
    }
    return deals;
  }

  private String text(int id) {
    // Looks inside the list's own view tree, where the total rows live. A missing id gives a
    // NullPointerException.
    return ((TextView) list().findViewById(id)).getText().toString();
  }

  /**
   * The last window registered with WindowManagerGlobal is taken as the newest popup. The method
   * returns its first ListView, or null.
   */
  private ListView lastPopupList() {
    List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
    return findList(windows.get(windows.size() - 1));
  }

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

  /** Opens a toolbar menu item (in the bar or in the overflow) and picks a row of the popup it shows. */
  private void choose(int menuId, int row) {
    // An item shown in the bar is clicked directly. An item absent from actionbar_menu is reached
    // through actionbar_more and the overflow row whose id equals menuId.
    View item = activity.findViewById(R.id.actionbar_menu).findViewById(menuId);
    if (item != null) {
      item.performClick();
    } else {
      activity.findViewById(R.id.actionbar_more).performClick();
      idle(300);
      ListView overflow = lastPopupList();
      for (int i = 0; i < overflow.getAdapter().getCount(); i++) {
        if (overflow.getAdapter().getItemId(i) == menuId) {
          overflow.performItemClick(null, i, menuId);
        }
      }
    }
    idle(300);
    ListView popup = lastPopupList();
    // The popup row is clicked by position, with the position also passed as the id.
    // getChildAt(row) can be null when that row is not laid out.
    popup.performItemClick(popup.getChildAt(row), row, row);
    idle(1000);
  }

  /** Picks a custom period in the app's dialog: day numbers are UTC calendar dates. */
  private void customPeriod(int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay) {
    // The custom row opens the app's AlertDialog. Its DatePickers are collected in layout order,
    // and the first is taken as the start and the second as the end. DatePicker months are
    // zero-based, so month 0 is the first month of the year.
    choose(R.id.menu_periodicity, PeriodicityAdapter.PERIOD_CUSTOM);
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    List<DatePicker> pickers = new ArrayList<>();
    collectPickers(dialog.getWindow().getDecorView(), pickers);
    pickers.get(0).updateDate(fromYear, fromMonth, fromDay);
    pickers.get(1).updateDate(toYear, toMonth, toDay);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle(1000);
  }

  /**
   * Does not descend into a DatePicker, so the picker's own inner views are never collected.
   */
  private static void collectPickers(View view, List<DatePicker> out) {
    if (view instanceof DatePicker) {
      out.add((DatePicker) view);
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collectPickers(((ViewGroup) view).getChildAt(i), out);
      }
    }
  }

  @Test
  public void todaysHistoryListsTheClosedDealsWithTheirTotals() throws Exception {
    tradeAndOpenHistory();
    waitFor(() -> deals().size() == 3);

    // the account's opening deposit and the two closed positions, today being the default period
    List<TradeRecord> deals = deals();
    assertEquals(3, deals.size());
    double profit = 0;
    int trades = 0;
    for (TradeRecord deal : deals) {
      // Only deals on the traded symbol add to the profit sum, which leaves out the deposit.
      // Exactly two such deals must be found.
      if (symbol.equals(deal.symbol)) {
        profit += deal.profit;
        trades++;
      }
    }
    assertEquals(2, trades);
    TradeInfoRecord account = new TradeInfoRecord();
    terminal.tradeGetInfo(account);
    // Totals are compared as formatted to two decimals: the profit sum, the 10000 deposit and the
    // terminal's balance. No withdrawal took place, so that line stays hidden.
    assertEquals(ClipboardUtils.formatPrice(profit, 2), text(R.id.profit));
    assertEquals(ClipboardUtils.formatPrice(10000, 2), text(R.id.deposit));
    assertEquals(ClipboardUtils.formatPrice(account.balance, 2), text(R.id.balance));
    assertEquals(View.GONE, list().findViewById(R.id.withdrawal_line).getVisibility());

    // sort by profit (row 2), then the symbol filter (row 1: the traded symbol after "all symbols")
    choose(R.id.menu_history_sort, 2);
    // Each profit must be no greater than the next one, so the sort is ascending.
    deals = deals();
    for (int i = 1; i < deals.size(); i++) {
      assertTrue(deals.get(i - 1).profit <= deals.get(i).profit);
    }
    choose(R.id.menu_history_symbols, 1);
    waitFor(() -> deals().size() == 2);
    for (TradeRecord deal : deals()) {
      assertEquals(symbol, deal.symbol);
    }
    // the reload event (1002) comes before the records (1001), so the list stays shown
    assertEquals(View.VISIBLE, page().getView().findViewById(R.id.swipe_refresh_layout).getVisibility());
    // Once filtered to the symbol, the deposit is no longer among the deals and its line is
    // hidden.
    assertEquals(View.GONE, list().findViewById(R.id.deposit_line).getVisibility());
  }

  @Test
  public void aCustomPeriodBeforeTheDealsShowsNone() throws Exception {
    tradeAndOpenHistory();
    // The range runs from day 1 to day 31 of month 0, which is 31 whole UTC days. The stored end
    // is one second before the next day: 1577836800 + 31 × 86400 − 1 = 1580515199.
    customPeriod(2020, 0, 1, 2020, 0, 31);
    waitFor(() -> deals().isEmpty());

    assertTrue(deals().isEmpty());
    assertEquals(View.VISIBLE, page().getView().findViewById(R.id.empty_list).getVisibility());
    long[] range = new long[2];
    terminal.tradePeriod(range);
    assertEquals(1577836800L, range[0]);
    assertEquals(1580515199L, range[1]);
  }

  @Test
  public void aCustomRangeStartingAfterItsEndIsRefused() throws Exception {
    tradeAndOpenHistory();
    waitFor(() -> deals().size() == 3);
    long[] before = new long[2];
    terminal.tradePeriod(before);

    // The start falls a month after the end, so confirming the dialog must leave the stored start
    // and the three listed deals unchanged.
    customPeriod(2020, 1, 1, 2020, 0, 1);

    long[] after = new long[2];
    terminal.tradePeriod(after);
    assertEquals(before[0], after[0]);
    assertEquals(3, deals().size());
  }
}
