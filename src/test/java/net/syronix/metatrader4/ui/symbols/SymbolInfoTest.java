/*
 * Robolectric tests that open a symbol's info page from the quotes row menu and check the values
 * it lists. openQuotes connects account 1001, builds the activity and waits for connection state
 * 3; openInfoFromQuotes finds the row by symbol name, long-presses it through the list's listener
 * and picks the menu item with id menu_properties. It then waits for the info container to fill
 * and collects each line as title to value, and the tests compare those formatted strings for a
 * currency pair and a metal.
 */
package net.syronix.metatrader4.ui.symbols;

import static net.syronix.metatrader4.HostDevice.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.syronix.metatrader4.HostDevice;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.SelectedRecord;
import net.syronix.metatrader4.types.ServerRecord;
import net.syronix.metatrader4.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SymbolInfoTest {

  @Rule public final HostDevice device = new HostDevice();

  private MainActivity activity;


  /**
   * Up to 100 rounds of idle(100) and a 50 ms sleep, then the condition is asserted, so a timeout
   * fails the test.
   */
  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
      idle(100);
      Thread.sleep(50);
    }
    assertTrue(condition.getAsBoolean());
  }

  private Fragment page() {
    Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.content);
    List<Fragment> pages = host.getChildFragmentManager().getFragments();
    return pages.get(pages.size() - 1);
  }

  /** Logs in as the login screen does and opens the quotes page. */
  private void openQuotes() throws InterruptedException {
    TerminalInstance terminal = TerminalInstance.create(RuntimeEnvironment.getApplication(), null);
    List<ServerRecord> servers = new ArrayList<>();
    terminal.serversGet(servers);
    MQString login = new MQString();
    login.addString("1001");
    terminal.accountsAdd(servers.get(0).hash, login, 1001, "secret1");
    terminal.connectWithPassword(1001, "secret1", true);
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    waitFor(() -> terminal.networkConnectionState() == 3);
    idle(1000);
  }

  /** The quotes row's menu (a long press on the row) → "Symbol info"; returns the page's lines, label to value. */
  private Map<String, String> openInfoFromQuotes(String symbol) throws InterruptedException {
    ListView quotes = activity.findViewById(R.id.selected_list);
    // row stays -1 when no row has the symbol; if several match, the last one wins.
    int row = -1;
    for (int i = 0; i < quotes.getAdapter().getCount(); i++) {
      if (symbol.equals(((SelectedRecord) quotes.getAdapter().getItem(i)).symbol)) {
        row = i;
      }
    }
    // getChildAt counts only views on screen, so the adapter position is offset by the first
    // visible position.
    View rowView = quotes.getChildAt(row - quotes.getFirstVisiblePosition());
    quotes.getOnItemLongClickListener().onItemLongClick(quotes, rowView, row, quotes.getAdapter().getItemId(row));
    idle(300);
    ListView menu = ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
    for (int i = 0; i < menu.getAdapter().getCount(); i++) {
      if (menu.getAdapter().getItemId(i) == R.id.menu_properties) {
        // The menu item is matched by id, so its place in the menu does not matter.
        menu.performItemClick(menu.getChildAt(i), i, R.id.menu_properties);
      }
    }
    idle(1000);
    // The page fills its lines later, so the test waits for at least one line before asserting the
    // page type.
    waitFor(() -> ((ViewGroup) activity.findViewById(R.id.info)).getChildCount() > 0);
    assertTrue(page() instanceof SymbolInfoFragment);

    // Insertion order follows the page; a repeated title keeps only its last value.
    Map<String, String> lines = new LinkedHashMap<>();
    ViewGroup info = activity.findViewById(R.id.info);
    for (int i = 0; i < info.getChildCount(); i++) {
      View line = info.getChildAt(i);
      lines.put(((TextView) line.findViewById(R.id.title)).getText().toString(),
          ((TextView) line.findViewById(R.id.value)).getText().toString());
    }
    return lines;
  }

  private String label(int res) {
    return activity.getString(res);
  }

  @Test
  public void quotesRowMenuShowsTheSymbolsContractSpecification() throws Exception {
    openQuotes();

    Map<String, String> lines = openInfoFromQuotes("EURUSD");

    // The symbol name is shown as the action bar title.
    assertEquals("EURUSD", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
    // Tick size and tick value are expected with as many decimals as the digits line, 5 for
    // EURUSD.
    assertEquals("20", lines.get(label(R.string.spread)));
    assertEquals("5", lines.get(label(R.string.digits)));
    assertEquals("100000", lines.get(label(R.string.contract_size)));
    assertEquals("Forex", lines.get(label(R.string.calc_mode)));
    assertEquals("0.00001", lines.get(label(R.string.tick_size)));
    assertEquals("1.00000", lines.get(label(R.string.tick_value)));
    assertEquals("Forex", lines.get(label(R.string.margin_mode)));
    assertEquals("50000.00", lines.get(label(R.string.margin_hedged)));
    assertEquals(label(R.string.swapmode_points), lines.get(label(R.string.swapmode)));
    assertEquals("0", lines.get(label(R.string.swap_long)));
    assertEquals("0", lines.get(label(R.string.swap_short)));
  }

  @Test
  public void aMetalIsPricedAsACfdWithItsOwnContractAndTick() throws Exception {
    openQuotes();

    Map<String, String> lines = openInfoFromQuotes("XAUUSD");

    // With 2 digits, tick size and tick value are expected with two decimals: 0.01 and 1.00.
    assertEquals("2", lines.get(label(R.string.digits)));
    assertEquals("100", lines.get(label(R.string.contract_size)));
    assertEquals("CFD", lines.get(label(R.string.calc_mode)));
    assertEquals("Contract", lines.get(label(R.string.margin_mode)));
    assertEquals("0.01", lines.get(label(R.string.tick_size)));
    assertEquals("1.00", lines.get(label(R.string.tick_value)));
  }
}
