/*
 * Robolectric tests that add, edit and delete a chart indicator through the chart windows,
 * indicator list, parameters and levels pages. Results are checked through
 * TerminalInstance.historyChartWindows and historyIndicatorInfo. openChartWindows connects account
 * 1001, opens the chart tab and then its Indicators menu item. pickIndicator adds from the main
 * window, and setFirstParam writes the period before menu_done confirms. The period is read back
 * from the indicator's raw data bytes.
 */
package net.syronix.metatrader4.ui.indicators;

import static net.syronix.metatrader4.HostDevice.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader4.HostDevice;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.ChartWindowInfo;
import net.syronix.metatrader4.types.IndicatorInfo;
import net.syronix.metatrader4.types.ServerRecord;
import net.syronix.metatrader4.ui.MainActivity;
import net.syronix.metatrader4.ui.charts.ChartWindowsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IndicatorsTest {

  @Rule public final HostDevice device = new HostDevice();

  private MainActivity activity;
  private TerminalInstance terminal;


  private Fragment page() {
    Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.content);
    List<Fragment> pages = host.getChildFragmentManager().getFragments();
    return pages.get(pages.size() - 1);
  }

  /**
   * Finds only items present in actionbar_menu. An item moved to the overflow gives a
   * NullPointerException here.
   */
  private void clickMenu(int id) {
    activity.findViewById(R.id.actionbar_menu).findViewById(id).performClick();
    idle(500);
  }

  /** A connected account, the chart page, and its toolbar's Indicators item: the chart windows. */
  private void openChartWindows() {
    terminal = TerminalInstance.create(RuntimeEnvironment.getApplication(), null);
    List<ServerRecord> servers = new ArrayList<>();
    terminal.serversGet(servers);
    MQString login = new MQString();
    login.addString("1001");
    terminal.accountsAdd(servers.get(0).hash, login, 1001, "secret1");
    terminal.connectWithPassword(1001, "secret1", true);
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Waits a fixed idle(3000) for the connection instead of polling a terminal condition.
    idle(3000);
    activity.findViewById(R.id.bottom_bar_chart).performClick();
    idle(1000);
    clickMenu(R.id.menu_indicators);
    assertTrue(page() instanceof ChartWindowsFragment);
  }

  private List<ChartWindowInfo> windows() {
    List<ChartWindowInfo> windows = new ArrayList<>();
    terminal.historyChartWindows(windows);
    return windows;
  }

  /** "Add indicator" of the main window, then the indicator's name in the list: its parameters. */
  private void pickIndicator(String name) {
    page().getView().findViewById(R.id.add_indicator).performClick();
    idle(500);
    assertTrue(page() instanceof IndicatorsFragment);
    ListView list = activity.findViewById(R.id.indicators_list);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      // Each adapter item is compared to the name with equals, so the name must equal an item
      // exactly. The click passes the position as the id.
      if (name.equals(list.getAdapter().getItem(i))) {
        list.performItemClick(null, i, i);
        idle(500);
        assertTrue(page() instanceof IndicatorParamsFragment);
        return;
      }
    }
    throw new AssertionError("no indicator " + name);
  }

  /** The first parameter row of the parameters page (the period). */
  private void setFirstParam(String text) {
    ((EditText) page().getView().findViewById(R.id.param_value)).setText(text);
  }

  private IndicatorInfo info(int window, int index) {
    IndicatorInfo info = new IndicatorInfo();
    // The call's result is asserted, so a missing window or index fails here.
    assertTrue(terminal.historyIndicatorInfo(window, index, info));
    return info;
  }

  private static int period(IndicatorInfo info) {
    // Reads the first four bytes of data as an int in the platform's native byte order, and the
    // assertions expect the period there. An array shorter than four bytes throws
    // IndexOutOfBoundsException.
    return ByteBuffer.wrap(info.data).order(ByteOrder.nativeOrder()).getInt(0);
  }

  @Test
  public void addsAnIndicatorWithAParameterAndALevelThenUpdatesAndDeletesIt() {
    openChartWindows();
    pickIndicator("Relative Strength Index");
    setFirstParam("21");

    // the levels row opens the levels page, where a level is added to the terminal's two
    ((View) page().getView().findViewById(R.id.hint).getParent()).performClick();
    idle(500);
    assertTrue(page() instanceof IndicatorLevelsFragment);
    clickMenu(R.id.menu_add_level);
    View level = ((ViewGroup) page().getView().findViewById(R.id.levels)).getChildAt(2);
    ((EditText) level.findViewById(R.id.level)).setText("50");
    ((EditText) level.findViewById(R.id.description)).setText("middle");
    // Back goes through the OnBackPressedDispatcher and returns to the parameters page with the
    // level kept. menu_done then commits the indicator.
    activity.getOnBackPressedDispatcher().onBackPressed();
    idle(500);
    assertTrue(page() instanceof IndicatorParamsFragment);
    clickMenu(R.id.menu_done);
    assertTrue(page() instanceof ChartWindowsFragment);

    // an oscillator added from the main window gets a sub-window of its own
    assertEquals(2, windows().size());
    // The new indicator is the first entry of window 1, and it also appears as child (1, 0) of the
    // expandable list.
    assertEquals("Relative Strength Index", windows().get(1).get(0));
    ExpandableListView list = page().getView().findViewById(R.id.chart_windows);
    assertEquals("Relative Strength Index", list.getExpandableListAdapter().getChild(1, 0));
    IndicatorInfo added = info(1, 0);
    assertEquals(21, period(added));
    // Three levels: the two defaults plus the added 50.0 named "middle" at index 2, compared with
    // zero tolerance.
    assertEquals(3, added.levels.size());
    assertEquals(50.0, added.levels.get(2).level, 0);
    assertEquals("middle", added.levels.get(2).name);

    // tapping it opens its parameters again; a new period is kept
    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
    // A ListView's children are only its visible rows, so the flat position minus the first
    // visible position gives the child view to pass to the click.
    list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
    idle(500);
    assertTrue(page() instanceof IndicatorParamsFragment);
    setFirstParam("9");
    clickMenu(R.id.menu_done);
    assertEquals(9, period(info(1, 0)));

    // its context menu deletes it, and the sub-window with it
    list = page().getView().findViewById(R.id.chart_windows);
    // The list is looked up again from the page now on screen. The row's context menu is then
    // opened, and its Delete entry is clicked by matching the item's text.
    flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
    View row = list.getChildAt(flat - list.getFirstVisiblePosition());
    assertTrue(list.showContextMenuForChild(row));
    idle(500);
    AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
    ListView items = menu.getListView();
    for (int i = 0; i < items.getAdapter().getCount(); i++) {
      if (activity.getString(R.string.indicator_delete).equals(items.getAdapter().getItem(i).toString())) {
        items.performItemClick(null, i, 0);
      }
    }
    idle(500);
    // After the delete the sub-window is gone too, leaving only the main window with a single
    // entry.
    assertEquals(1, windows().size());
    assertEquals(1, windows().get(0).size());
  }

  @Test
  public void aPeriodOutOfRangeIsRefusedAndNothingIsAdded() {
    openChartWindows();
    pickIndicator("Moving Average");
    // A period of 0 is out of range. menu_done returns to the windows page without adding
    // anything, and historyIndicatorInfo reports false for a fresh record.
    setFirstParam("0");
    clickMenu(R.id.menu_done);

    assertTrue(page() instanceof ChartWindowsFragment);
    assertEquals(1, windows().size());
    assertEquals(1, windows().get(0).size());
    assertFalse(terminal.historyIndicatorInfo(new IndicatorInfo()));
  }
}
