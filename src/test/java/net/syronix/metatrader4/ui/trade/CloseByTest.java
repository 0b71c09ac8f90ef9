/*
 * Drives the close-by screen of the trade page under Robolectric, using a terminal the test
 * creates and logs into. connectAndOpen fills the shared terminal, activity and symbol fields and
 * opens one position per signed volume, so it must run before any other helper. openCloseBy
 * reaches OrderCloseByFragment through the trade list's long-press menu, and offered reads the
 * counter positions back from the tags of the CloseByList rows. The tests check what the screen
 * offers and how the close-type spinner enables the close button. They then check the positions,
 * history count, close prices and balance left once the request finishes.
 */
package net.syronix.metatrader4.ui.trade;

import static net.syronix.metatrader4.HostDevice.idle;
import static net.syronix.metatrader4.HostDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CloseByTest {

  @Rule public final HostDevice device = new HostDevice();

  private TerminalInstance terminal;
  private MainActivity activity;
  private String symbol;



  /**
   * Returns the newest child fragment of the host in R.id.content, which is the screen navigation
   * opened last. With no child fragments, get(-1) throws.
   */
  private Fragment page() {
    List<Fragment> pages = activity.getSupportFragmentManager().findFragmentById(R.id.content)
        .getChildFragmentManager().getFragments();
    return pages.get(pages.size() - 1);
  }

  /**
   * Builds a fresh list from the terminal on every call, so each call shows the open trades at
   * that moment rather than an earlier snapshot.
   */
  private List<TradeRecord> positions() {
    List<TradeRecord> trades = new ArrayList<>();
    terminal.tradeGet(trades);
    return trades;
  }

  private double balance() {
    TradeInfoRecord info = new TradeInfoRecord();
    terminal.tradeGetInfo(info);
    return info.balance;
  }

  // connects as the login screen does and opens market positions as the order screen sends them
  private void connectAndOpen(int... signedVolumes) throws InterruptedException {
    // Registers account 1001 on the first listed server and connects before the activity is built,
    // so the activity starts on an account that is already connecting.
    terminal = TerminalInstance.create(RuntimeEnvironment.getApplication(), null);
    List<ServerRecord> servers = new ArrayList<>();
    terminal.serversGet(servers);
    MQString login = new MQString();
    login.addString("1001");
    terminal.accountsAdd(servers.get(0).hash, login, 1001, "secret1");
    terminal.connectWithPassword(1001, "secret1", true);
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Opening positions needs trading to be allowed and at least one selected symbol; the first
    // selected symbol is used for every transaction.
    waitFor(() -> terminal.tradeAllowed() && terminal.selectedGetAt(0) != null);
    symbol = terminal.selectedGetAt(0).symbol;
    for (int volume : signedVolumes) {
      // The count is taken before sending so that the wait can spot exactly one new position; with
      // two volumes, the waits expect 1 and then 2 positions.
      int count = positions().size();
      TradeTransaction t = new TradeTransaction();
      t.transactionType = 64;
      // The sign picks the order type and the magnitude the volume: 100 sends type 0 with volume
      // 100, and -100 sends type 1 with volume 100.
      t.orderType = volume > 0 ? 0 : 1;
      t.symbol = symbol;
      t.volume = Math.abs(volume);
      assertTrue(terminal.tradeTransaction(t));
      // Waiting also for the trade context to be free means the next transaction is not sent while
      // the previous one still holds it.
      waitFor(() -> positions().size() == count + 1 && !terminal.tradeContextBusy());
    }
    assertEquals(signedVolumes.length, positions().size());
  }

  // the trade page's long-press menu, item "close by"
  private OrderCloseByFragment openCloseBy(int ticket) {
    // Switches to the trade page through the bottom bar and lets it settle for 500 ms before its
    // list is read.
    activity.findViewById(R.id.bottom_bar_trade).performClick();
    idle(500);
    ListView list = activity.findViewById(R.id.trades);
    // Only TradeRecord items are compared, so non-trade rows such as titles are skipped; position
    // stays -1 if no row holds the ticket.
    int position = -1;
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      Object item = list.getAdapter().getItem(i);
      if (item instanceof TradeRecord && ((TradeRecord) item).ticket == ticket) {
        position = i;
      }
    }
    // Calls the listener directly rather than simulating a touch; it must report the long click as
    // consumed, and the menu it opens is then the latest dialog.
    assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0));
    AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
    ListAdapter items = menu.getListView().getAdapter();
    int item = -1;
    // Menu entries are matched on their displayed text, so the lookup depends on the string
    // resource for close by.
    for (int i = 0; i < items.getCount(); i++) {
      if (activity.getString(R.string.position_close_by).equals(items.getItem(i))) {
        item = i;
      }
    }
    menu.getListView().performItemClick(null, item, 0);
    idle(500);
    assertTrue(page() instanceof OrderCloseByFragment);
    return (OrderCloseByFragment) page();
  }

  /**
   * Reads only the child views attached to the CloseByList, each tagged with its TradeRecord, in
   * on-screen order.
   */
  private List<TradeRecord> offered(OrderCloseByFragment screen) {
    CloseByList list = screen.getView().findViewById(R.id.trades);
    List<TradeRecord> rows = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      rows.add((TradeRecord) list.getChildAt(i).getTag());
    }
    return rows;
  }

  private boolean closedShown() {
    return activity.getString(R.string.order_is_closed_title)
        .equals(((TextView) page().getView().findViewById(R.id.request_state)).getText().toString());
  }

  @Test
  public void closeByNetsTwoOppositePositionsAtTheirOpenPrices() throws Exception {
    // The order of records from the terminal is not relied on, so the buy and the sell are picked
    // out by type 0 and type 1.
    connectAndOpen(100, -100);
    TradeRecord buy = positions().get(0).type == 0 ? positions().get(0) : positions().get(1);
    TradeRecord sell = positions().get(0).type == 1 ? positions().get(0) : positions().get(1);
    // The balance and history count are taken before closing so the booked profit and the two new
    // history records can be checked afterwards.
    double before = balance();
    int history = terminal.tradeHistoryTotal();

    OrderCloseByFragment screen = openCloseBy(buy.ticket);
    List<TradeRecord> rows = offered(screen);
    // With one buy and one sell, the only counter position offered for single close by is the
    // sell.
    assertEquals(1, rows.size());
    assertEquals(sell.ticket, rows.get(0).ticket);
    // two positions only: the server offers no multiple close by
    assertEquals(1, ((Spinner) screen.getView().findViewById(R.id.close_by_type)).getAdapter().getCount());

    CloseByList list = screen.getView().findViewById(R.id.trades);
    // Selecting the offered row puts its ticket on the close button's label.
    list.getChildAt(0).performClick();
    Button close = screen.getView().findViewById(R.id.button_close);
    assertEquals("CLOSE by #" + sell.ticket, close.getText().toString());
    close.performClick();
    // Closing one pair removes both positions and adds one history record per ticket, so the count
    // grows by 2.
    waitFor(() -> positions().isEmpty() && terminal.tradeHistoryTotal() == history + 2 && closedShown());
    assertEquals(activity.getString(R.string.request_close_by, buy.ticket, sell.ticket),
        ((TextView) page().getView().findViewById(R.id.request_result_info)).getText().toString());

    assertTrue(positions().isEmpty());
    assertNull(terminal.tradeGet(buy.ticket));
    assertEquals(history + 2, terminal.tradeHistoryTotal());
    double profit = 0;
    // Adds up the profit of the two tickets across the whole history.
    for (int i = 0; i < terminal.tradeHistoryTotal(); i++) {
      TradeRecord deal = terminal.tradeHistoryGet(i);
      if (deal.ticket == buy.ticket || deal.ticket == sell.ticket) {
        // both sides close at the sell's open price: the pair books the gap of the open prices
        assertEquals(sell.openPrice, deal.closePrice, 1e-9);
        profit += deal.profit;
      }
    }
    // The buy closes at the sell's open price and the sell closes at its own, so the sum is the
    // buy's (sellOpen - buyOpen); this is negative only when the buy opened higher.
    assertTrue(profit < 0);
    // The balance must change by exactly that sum, within half a cent.
    assertEquals(before + profit, balance(), 0.005);
  }

  @Test
  public void multipleCloseByButtonIsEnabledAfterCloseByDisabledIt() throws Exception {
    // Two buys of 50 against one sell of 100 give the symbol three positions, enough for the
    // multiple mode to appear.
    connectAndOpen(50, 50, -100);
    TradeRecord buy = positions().get(0).type == 0 ? positions().get(0) : positions().get(1);
    OrderCloseByFragment screen = openCloseBy(buy.ticket);
    Spinner mode = screen.getView().findViewById(R.id.close_by_type);
    // Entry 1 of the spinner is the multiple mode, in which the list also shows the pressed
    // position's own row.
    mode.setSelection(1);
    idle(200);
    // the position itself, which close by does not offer as a counter position
    CloseByList list = screen.getView().findViewById(R.id.trades);
    // The pressed position's own row is selected in multiple mode. Returning to single mode must
    // then disable the close button, and switching back to multiple must enable it again.
    for (int i = 0; i < list.getChildCount(); i++) {
      if (((TradeRecord) list.getChildAt(i).getTag()).ticket == buy.ticket) {
        list.getChildAt(i).performClick();
      }
    }
    mode.setSelection(0);
    idle(200);
    Button close = screen.getView().findViewById(R.id.button_close);
    assertFalse(close.isEnabled());
    mode.setSelection(1);
    idle(200);
    assertTrue(close.isEnabled());
  }

  @Test
  public void multipleCloseByNetsAllBuysAgainstSellsBySmallerVolumes() throws Exception {
    // Opens buys of 50 and 50 against a sell of 100 and records the history count first.
    connectAndOpen(50, 50, -100);
    int history = terminal.tradeHistoryTotal();
    TradeRecord buy = positions().get(0).type == 0 ? positions().get(0) : positions().get(1);

    OrderCloseByFragment screen = openCloseBy(buy.ticket);
    // Single mode still offers only the one opposite position.
    assertEquals(1, offered(screen).size());
    Spinner mode = screen.getView().findViewById(R.id.close_by_type);
    // With three positions the spinner holds two modes, where the two-position case held one.
    assertEquals(2, mode.getAdapter().getCount());
    mode.setSelection(1);
    idle(200);
    // multiple close by lists the symbol's positions of both types
    assertEquals(3, offered(screen).size());

    Button close = screen.getView().findViewById(R.id.button_close);
    // In multiple mode the close button is pressed without selecting any row.
    close.performClick();
    // History grows by 4 for 3 positions: the first buy closes against part of the sell, and the
    // rest of the sell then closes against the second buy, so the sell yields two records.
    waitFor(() -> positions().isEmpty() && terminal.tradeHistoryTotal() == history + 4 && closedShown());
    // The result line is the multiple close by title followed by the symbol in single quotes.
    assertEquals(activity.getString(R.string.position_multiple_close_by) + " '" + symbol + "'",
        ((TextView) page().getView().findViewById(R.id.request_result_info)).getText().toString());

    // buy 0.50 against sell 1.00 leaves sell 0.50, which the second buy then closes
    assertTrue(positions().isEmpty());
    assertEquals(history + 4, terminal.tradeHistoryTotal());
  }
}
