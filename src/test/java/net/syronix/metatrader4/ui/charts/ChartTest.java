/*
 * Robolectric tests that drive the chart page of MainActivity against a TerminalInstance with a
 * connected account, asserting both what the views show and what the terminal reports back. Each
 * test starts with openChart, which creates the terminal, adds and connects account 1001 on the
 * first server, builds the activity, waits for the connection and taps the chart tab. The activity
 * and terminal fields it sets are used by every helper after that. Helpers find views by id, by
 * exact text or as the first ListView of a window, click them and call idle so the UI settles
 * before the next assertion. The last child fragment of the content fragment is taken as the page
 * on screen.
 */
package net.syronix.metatrader4.ui.charts;

import static net.syronix.metatrader4.HostDevice.chooseFromOverflow;
import static net.syronix.metatrader4.HostDevice.idle;
import static net.syronix.metatrader4.HostDevice.topWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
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
import net.syronix.metatrader4.types.ChartColorInfo;
import net.syronix.metatrader4.types.SelectedRecord;
import net.syronix.metatrader4.types.ServerRecord;
import net.syronix.metatrader4.ui.MainActivity;
import net.syronix.metatrader4.ui.selected.SelectedFragment;
import net.syronix.metatrader4.ui.settings.ChartSettingsFragment;
import net.syronix.metatrader4.ui.trade.OrderFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChartTest {

  @Rule public final HostDevice device = new HostDevice();

  /**
   * Set by openChart and null until a test calls it, so every helper below needs openChart to have
   * run first.
   */
  private MainActivity activity;
  private TerminalInstance terminal;


  /**
   * Polls the condition for up to 60 rounds, each calling idle(100) and sleeping 50 ms, and stops
   * early once it holds. The final assertTrue evaluates it again, so a condition still false after
   * the last round fails the test. At least 60 × 50 ms = 3 s of sleep pass before giving up.
   */
  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
      idle(100);
      Thread.sleep(50);
    }
    assertTrue(condition.getAsBoolean());
  }

  /**
   * The content fragment's child fragments come in the manager's order and the last one is treated
   * as the current page. An empty list makes get(-1) throw IndexOutOfBoundsException, and a
   * missing content fragment gives a NullPointerException.
   */
  private Fragment page() {
    List<Fragment> pages = activity.getSupportFragmentManager().findFragmentById(R.id.content)
        .getChildFragmentManager().getFragments();
    return pages.get(pages.size() - 1);
  }

  /**
   * performClick runs the view's listener whether or not the view is shown. The idle afterwards
   * gives the resulting navigation time before the caller inspects the page.
   */
  private void click(int id) {
    activity.findViewById(id).performClick();
    idle(500);
  }

  /**
   * Throws ClassCastException if the id is not a TextView, and NullPointerException if no view has
   * it.
   */
  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }


  /**
   * Depth-first search in child order. It returns v itself when v is a ListView, otherwise the
   * first ListView among its descendants, or null when there is none. Callers use the result
   * without a null check.
   */
  private static ListView findList(View v) {
    if (v instanceof ListView) return (ListView) v;
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        ListView found = findList(((ViewGroup) v).getChildAt(i));
        if (found != null) return found;
      }
    }
    return null;
  }

  /**
   * Same depth-first walk as findList, but it matches a TextView whose whole text equals the given
   * string. So "M15" matches neither "M1" nor a label that merely contains it.
   */
  private static View findText(View v, String text) {
    if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        View found = findText(((ViewGroup) v).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** Logs in as the login screen does and opens the chart page from the bottom bar. */
  private void openChart() throws InterruptedException {
    terminal = TerminalInstance.create(RuntimeEnvironment.getApplication(), null);
    List<ServerRecord> servers = new ArrayList<>();
    // serversGet fills the list, and get(0) below throws when it stays empty.
    terminal.serversGet(servers);
    MQString login = new MQString();
    login.addString("1001");
    terminal.accountsAdd(servers.get(0).hash, login, 1001, "secret1");
    terminal.connectWithPassword(1001, "secret1", true);
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The chart tab is tapped only after networkConnectionState reads 3. waitFor fails the test if
    // that does not happen within its 60 rounds.
    waitFor(() -> terminal.networkConnectionState() == 3);
    idle(500);
    click(R.id.bottom_bar_chart);
    assertTrue(page() instanceof ChartsFragment);
  }

  /** A tap on the chart opens its popup; chooses the period named there. */
  private void choosePeriod(String name) {
    // The first child of chart_container is taken as the chart view. A width or height of zero
    // would put the tap at its corner instead of its centre.
    View chart = ((ViewGroup) activity.findViewById(R.id.chart_container)).getChildAt(0);
    long now = SystemClock.uptimeMillis();
    float x = chart.getWidth() / 2f, y = chart.getHeight() / 2f;
    // A DOWN and an UP at the same point 20 ms apart form a tap rather than a drag. The period
    // name is then looked up in the view that topWindow returns.
    chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
    idle(100);
    View period = findText(topWindow(), name);
    assertNotNull("no period " + name + " in the chart popup", period);
    period.performClick();
    idle(500);
  }

  private void chooseSymbol(String symbol) {
    // Opens the chart_symbol item through the overflow, then takes the first ListView in the top
    // window as the symbol list. Every adapter item is cast to SelectedRecord, so an item of
    // another type throws ClassCastException.
    chooseFromOverflow(activity, R.id.chart_symbol);
    ListView list = findList(topWindow());
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (symbol.equals(((SelectedRecord) list.getAdapter().getItem(i)).symbol)) {
        list.performItemClick(null, i, list.getAdapter().getItemId(i));
        idle(500);
        return;
      }
    }
    // Reached only when no row's symbol equals the requested one.
    throw new AssertionError("no symbol " + symbol + " in the popup");
  }

  /** The drawer's Settings page, then a click on the row with the given id. */
  private void clickSetting(int rowId) {
    // Each drawer row is built afresh with getView and matched on its drawer_name text against the
    // settings string. The matching row then gets a real item click with its position and adapter
    // id.
    ListView drawer = activity.findViewById(R.id.left_drawer);
    for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
      View row = drawer.getAdapter().getView(i, null, drawer);
      if (activity.getString(R.string.settings).equals(
          ((TextView) row.findViewById(R.id.drawer_name)).getText().toString())) {
        drawer.performItemClick(row, i, drawer.getAdapter().getItemId(i));
        idle(500);
      }
    }
    // Settings rows are matched by child id, so a row is found only when the adapter's child id
    // equals the view id passed in.
    ExpandableListView list = activity.findViewById(R.id.settings_list);
    ExpandableListAdapter adapter = list.getExpandableListAdapter();
    for (int g = 0; g < adapter.getGroupCount(); g++) {
      for (int c = 0; c < adapter.getChildrenCount(g); c++) {
        if (adapter.getChildId(g, c) == rowId) {
          // The group is expanded first because only the children of an expanded group have a flat
          // list position. performItemClick then receives that flat position together with the row
          // id.
          list.expandGroup(g);
          int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
          list.performItemClick(null, flat, rowId);
          idle(500);
          return;
        }
      }
    }
    throw new AssertionError("no settings row " + rowId);
  }

  @Test
  public void chartShowsTheSymbolAndKeepsThePeriodAndSymbolChosen() throws Exception {
    openChart();
    String first = terminal.getChartSymbol();
    // With no period chosen yet the label reads the symbol followed by H1, and the loading text is
    // no longer shown once the page is open.
    assertEquals(first + ", H1", text(R.id.chart_info));
    assertFalse(activity.findViewById(R.id.loading_text).isShown());

    choosePeriod("M15");
    assertEquals(15, terminal.getChartPeriod());
    assertEquals(first + ", M15", text(R.id.chart_info));

    // A symbol change keeps the period chosen before (M15), and the next period change keeps the
    // symbol. Each step checks the terminal and the chart_info label together.
    chooseSymbol("GBPUSD");
    assertEquals("GBPUSD", terminal.getChartSymbol());
    assertEquals("GBPUSD, M15", text(R.id.chart_info));

    choosePeriod("MN");
    assertEquals(43200, terminal.getChartPeriod());
    assertEquals("GBPUSD, MN", text(R.id.chart_info));
  }

  @Test
  public void newOrderFromTheChartOpensTheOrderPageForTheChartSymbol() throws Exception {
    openChart();
    chooseSymbol("XAUUSD");

    // The overflow's new-order item opens OrderFragment with the chart symbol passed as its
    // "symbol" argument and shown as the title.
    chooseFromOverflow(activity, R.id.menu_new_order);

    assertTrue(page() instanceof OrderFragment);
    assertEquals("XAUUSD", page().getArguments().getString("symbol"));
    assertEquals("XAUUSD", text(R.id.actionbar_title));

    // the buttons under the chart: new order, the crosshair on and off, the indicators
    activity.onBackPressed();
    idle(500);
    click(R.id.chart_button_order);
    assertTrue(page() instanceof OrderFragment);
    activity.onBackPressed();
    idle(500);
    // The crosshair button toggles the terminal's cursor mode: 1 after the first click, 0 after
    // the second.
    click(R.id.chart_button_cross);
    assertEquals(1, terminal.historyChartCursorMode());
    click(R.id.chart_button_cross);
    assertEquals(0, terminal.historyChartCursorMode());
    click(R.id.chart_button_indicators);
    assertTrue(page() instanceof ChartWindowsFragment);
  }

  @Test
  @Config(qualifiers = "land")
  public void inLandscapeTheToolbarsCrosshairShowsTheCrossOffButtonWhichTurnsItOff() throws Exception {
    openChart();
    ListView toolbar = activity.findViewById(R.id.toolbar_list);
    // Position 4 of toolbar_list is clicked as an item with its adapter id. The assertions
    // confirm, through the cursor mode, that this turned the crosshair on and showed the cross-off
    // button.
    toolbar.performItemClick(null, 4, toolbar.getAdapter().getItemId(4));
    idle(500);
    assertEquals(1, terminal.historyChartCursorMode());
    assertTrue(activity.findViewById(R.id.chart_button_cross_off).isShown());

    // The cross-off button both resets the cursor mode to 0 and hides itself.
    click(R.id.chart_button_cross_off);
    assertEquals(0, terminal.historyChartCursorMode());
    assertFalse(activity.findViewById(R.id.chart_button_cross_off).isShown());
  }

  @Test
  public void chartFlagAndColourSchemeAreReadBack() throws Exception {
    openChart();
    // The flag is read first so the test works with whichever value the terminal starts with. One
    // click on the row must invert it.
    boolean volumes = terminal.historyChartVolumes();

    clickSetting(R.id.settings_chart_volume);
    assertEquals(!volumes, terminal.historyChartVolumes());

    clickSetting(R.id.settings_chart_colors);
    assertTrue(page() instanceof ChartSettingsFragment);
    Spinner scheme = activity.findViewById(R.id.scheme_type);
    // The spinner starts on the white scheme label. Index 1 is selected and menu_done applies it.
    // The terminal then reports the green-on-black scheme with an opaque black background, and
    // reopening the page shows the black label.
    assertEquals(activity.getString(R.string.chart_color_scheme_white), scheme.getSelectedItem());
    scheme.setSelection(1);
    idle(300);
    click(R.id.menu_done);

    ChartColorInfo colors = terminal.historyChartGetCurrentColors();
    assertEquals(ChartColorInfo.SCHEME_GREEN_ON_BLACK, colors.type);
    assertEquals(0xFF000000, colors.background);
    clickSetting(R.id.settings_chart_colors);
    assertEquals(activity.getString(R.string.chart_color_scheme_black),
        ((Spinner) activity.findViewById(R.id.scheme_type)).getSelectedItem());

    // a colour picked for "Last" (the palette's magenta) is kept
    ListView rows = activity.findViewById(R.id.settings_list);
    // Each settings row is built with getView and matched on its title text. The matching row is
    // clicked to open the colour dialog.
    for (int i = 0; i < rows.getAdapter().getCount(); i++) {
      if (activity.getString(R.string.chart_color_last).equals(((TextView) rows.getAdapter().getView(i, null, rows)
          .findViewById(R.id.title)).getText().toString())) {
        rows.performItemClick(null, i, rows.getAdapter().getItemId(i));
      }
    }
    idle(300);
    ((ViewGroup) ((ViewGroup) topWindow().findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(35).performClick();
    idle(300);
    click(R.id.menu_done);
    assertEquals(0xFFFF00FF, terminal.historyChartGetCurrentColors().last);
  }

  @Test
  public void backOnTheChartAsksForASecondPressAndTheBottomBarShowsTheQuotesList() throws Exception {
    openChart();
    activity.onBackPressed();
    idle(300);
    // A single back press on the chart only shows the repeat-to-exit toast and leaves
    // ChartsFragment on screen.
    assertEquals(activity.getString(R.string.repeat_to_exit), ShadowToast.getTextOfLatestToast());
    assertTrue(page() instanceof ChartsFragment);

    click(R.id.bottom_bar_quotes);
    assertTrue(page() instanceof SelectedFragment);
    ListView quotes = activity.findViewById(R.id.selected_list);
    // The quotes list must hold at least three rows for the connected account.
    assertTrue(quotes.getAdapter().getCount() >= 3);
  }
}
