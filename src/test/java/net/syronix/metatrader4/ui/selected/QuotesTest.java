/*
 * Robolectric tests that drive the quotes page of MainActivity after a scripted login. Each test
 * first calls startConnected, which adds and connects account 1001 on the terminal before the
 * activity is built, then waits until the quotes list holds at least three rows; the controller
 * and activity fields are set only there, so every helper needs it first. Helpers lay out and draw
 * a row, open the long-press row menu through the list's own listener, and compare bid arrays over
 * time to show that prices update. The view mode is read back from Settings under
 * "MarketWatch.ViewMode", and the rate prompt is made due by writing "Rate.NextTime" and then
 * taking the activity to the background and back.
 */
package net.syronix.metatrader4.ui.selected;

import static net.syronix.metatrader4.HostDevice.idle;
import static net.syronix.metatrader4.HostDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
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
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.types.SelectedRecord;
import net.syronix.metatrader4.types.ServerRecord;
import net.syronix.metatrader4.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class QuotesTest {

  /**
   * One HostDevice rule per test; its static idle and waitFor helpers are what let the app's
   * queued work run between steps.
   */
  @Rule public final HostDevice device = new HostDevice();

  /**
   * Kept so backgroundAndBack can step the same activity through its lifecycle; activity is always
   * controller.get().
   */
  private ActivityController<MainActivity> controller;
  private MainActivity activity;



  /** Logs in as the login screen does, then opens the app on the quotes page with its list filled. */
  private void startConnected() throws InterruptedException {
    // The account is added and connected before the activity is built, so the activity starts with
    // a connected account rather than on the login screen.
    TerminalInstance terminal = TerminalInstance.create(RuntimeEnvironment.getApplication(), null);
    List<ServerRecord> servers = new ArrayList<>();
    // serversGet fills the list in place; servers.get(0) needs at least one server to be listed.
    terminal.serversGet(servers);
    MQString login = new MQString();
    login.addString("1001");
    terminal.accountsAdd(servers.get(0).hash, login, 1001, "secret1");
    terminal.connectWithPassword(1001, "secret1", true);
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    // list() is looked up again on each poll, so a list view created after setup is still found.
    waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() >= 3);
  }

  private ListView list() {
    return activity.findViewById(R.id.selected_list);
  }

  private Fragment page() {
    // The fragment in R.id.content hosts the pages; the last of its child fragments is taken as
    // the page now on top.
    List<Fragment> pages = activity.getSupportFragmentManager().findFragmentById(R.id.content)
        .getChildFragmentManager().getFragments();
    return pages.get(pages.size() - 1);
  }

  /** Long-presses the first row and chooses the menu item with the given command id. */
  private void chooseFromRowMenu(int command) {
    ListView list = list();
    // Measuring and laying the list out at 480x800 creates its row views, so getChildAt(0) returns
    // the first row instead of null.
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 800);
    // The long-click listener is called directly with the first row's view, position 0 and item
    // id, as a long press would.
    list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getAdapter().getItemId(0));
    idle(100);
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    ListAdapter menu = dialog.getListView().getAdapter();
    // Menu items are matched by item id, not by position, so a change in menu order does not
    // matter; no match ends in an AssertionError.
    for (int i = 0; i < menu.getCount(); i++) {
      if (menu.getItemId(i) == command) {
        shadowOf(dialog).clickOnItem(i);
        idle(300);
        return;
      }
    }
    throw new AssertionError("no menu item " + command);
  }

  private double[] bids() {
    ListAdapter adapter = list().getAdapter();
    double[] bids = new double[adapter.getCount()];
    for (int i = 0; i < bids.length; i++) {
      SelectedRecord record = (SelectedRecord) adapter.getItem(i);
      // Every read also checks that each row's bid is positive and its ask is not below its bid.
      assertTrue(record.getBid() > 0 && record.getAsk() >= record.getBid());
      bids[i] = record.getBid();
    }
    return bids;
  }

  private void assertPricesMove() throws InterruptedException {
    double[] before = bids();
    // Done as soon as any index present in both arrays holds a different bid.
    waitFor(() -> {
      double[] now = bids();
      for (int i = 0; i < now.length && i < before.length; i++) {
        if (now[i] != before[i]) return true;
      }
      return false;
    });
    // The bids are read and compared again after the wait, so the test fails on its own assertion
    // however waitFor ends.
    double[] now = bids();
    boolean moved = false;
    for (int i = 0; i < now.length; i++) moved |= now[i] != before[i];
    assertTrue(moved);
  }

  /** A row of the current mode, laid out and drawn as the list would. */
  private View drawnRow() {
    // A null convertView makes the adapter build a new row for whatever view mode is current.
    View row = list().getAdapter().getView(0, null, list());
    // Width is fixed at 480 and height left unspecified so the row chooses its own height; that
    // height must be positive because Bitmap.createBitmap rejects a zero height.
    row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    assertTrue(row.getMeasuredHeight() > 0);
    row.layout(0, 0, 480, row.getMeasuredHeight());
    row.draw(new Canvas(Bitmap.createBitmap(480, row.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
    return row;
  }

  @Test
  public void rowsShowMovingPricesInBothViewModesSwitchedFromTheRowMenu() throws Exception {
    startConnected();
    // extended is true when mode 1 is stored or when nothing is stored, since 1 is the default
    // here; e.g. stored 1 means rows start as SelectedExtView and after the switch 0 is stored.
    boolean extended = Settings.getInt("MarketWatch.ViewMode", 1) == 1;
    assertEquals(extended, drawnRow() instanceof SelectedExtView);
    assertPricesMove();

    chooseFromRowMenu(R.id.menu_mode);

    // Read with default -1 so a missing key fails instead of matching.
    assertEquals(extended ? 0 : 1, Settings.getInt("MarketWatch.ViewMode", -1));
    View row = drawnRow();
    assertEquals(!extended, row instanceof SelectedExtView);
    // The row's tag carries the SelectedRecord it was bound to.
    assertTrue(row.getTag() instanceof SelectedRecord);
    assertPricesMove();

    // A second switch must return to the mode the test started in.
    chooseFromRowMenu(R.id.menu_mode);
    assertEquals(extended, drawnRow() instanceof SelectedExtView);
  }

  @Test
  public void viewModeEventKeepsTheDefaultModeWhileNoneIsStored() throws Exception {
    startConnected();
    // -1 proves no mode is stored, yet rows are extended, so extended is the default.
    assertEquals(-1, Settings.getInt("MarketWatch.ViewMode", -1));
    assertTrue(drawnRow() instanceof SelectedExtView);
    // Event 32767 is the view-mode event of the test name; rows must still be extended afterwards.
    TerminalInstance.getInstance().publishEvent(32767);
    idle(300);
    assertTrue(drawnRow() instanceof SelectedExtView);
  }

  @Test
  public void rowMenuOpensSymbolInfoAndTheChart() throws Exception {
    startConnected();

    // The first row's symbolId is kept to check that the info page gets it as its "symbol_id"
    // argument.
    int first = ((SelectedRecord) list().getAdapter().getItem(0)).symbolId;
    chooseFromRowMenu(R.id.menu_properties);
    assertEquals(R.id.nav_symbol_info, idOf(page()));
    assertEquals(first, page().getArguments().getInt("symbol_id", -1));

    // Going back returns to the quotes list so its row menu can be opened a second time.
    activity.onBackPressed();
    idle(300);
    chooseFromRowMenu(R.id.menu_chart);
    assertEquals(R.id.nav_chart, idOf(page()));
  }

  private int idOf(Fragment f) {
    return androidx.navigation.fragment.NavHostFragment.findNavController(f).getCurrentDestination().getId();
  }

  private void click(int id) {
    activity.findViewById(id).performClick();
    idle(300);
  }

  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** Leaves the quotes page through the bottom bar and comes back, so the page starts again. */
  private void revisitQuotes() {
    click(R.id.bottom_bar_trade);
    click(R.id.bottom_bar_quotes);
    assertTrue(page() instanceof SelectedFragment);
  }

  /** The app goes to the background and comes back: a new visible session. */
  private void backgroundAndBack() {
    // The activity is paused and stopped but not destroyed, so the activity field stays valid
    // after it resumes.
    controller.pause().stop();
    controller.restart().start().resume();
    idle(300);
  }

  @Test
  public void ratePromptShowsOnlyWhenDueAndStaysClosedOnceAnswered() throws Exception {
    startConnected();
    assertFalse(activity.findViewById(R.id.rate_layout).isShown());
    assertFalse(activity.findViewById(R.id.text_yes).isShown());

    // Rate.NextTime is compared in seconds, so 1 is long past and the prompt is due.
    Settings.putLong("Rate.NextTime", 1);
    backgroundAndBack();
    // The due prompt appears only at the start of a new visible session, not on the page that was
    // already open.
    assertTrue(activity.findViewById(R.id.text_yes).isShown());
    assertEquals(activity.getString(R.string.rate_text), text(R.id.rate_text));

    // The first "no" only changes the prompt to rate_us with a rate_not_now button; the second
    // closes it.
    click(R.id.text_no);
    assertEquals(activity.getString(R.string.rate_us), text(R.id.rate_text));
    assertEquals(activity.getString(R.string.rate_not_now), text(R.id.text_no));
    click(R.id.text_no);
    assertFalse(activity.findViewById(R.id.rate_layout).isShown());
    assertEquals(1, Settings.getInt("Rate.Count", 0));
    // The next due time must be more than six days ahead: now in seconds plus 6 * 24 * 3600 =
    // 518400.
    assertTrue(Settings.getLong("Rate.NextTime", 0) > System.currentTimeMillis() / 1000 + 6 * 24 * 3600);

    // closed within this session even when due again; shown again in the next session
    Settings.putLong("Rate.NextTime", 1);
    // Due again but within the same session, the prompt stays closed after the page restarts.
    revisitQuotes();
    assertFalse(activity.findViewById(R.id.rate_layout).isShown());
    backgroundAndBack();
    assertTrue(activity.findViewById(R.id.rate_layout).isShown());
  }

  @Test
  public void ratePromptYesThenRateItOpensTheStorePageForGood() throws Exception {
    startConnected();
    Settings.putLong("Rate.NextTime", 1);
    backgroundAndBack();
    assertTrue(activity.findViewById(R.id.rate_layout).isShown());

    // The first "yes" shows rate_hint; the second starts the store page and closes the prompt.
    click(R.id.text_yes);
    assertEquals(activity.getString(R.string.rate_hint), text(R.id.rate_text));
    click(R.id.text_yes);

    Intent store = shadowOf(activity).getNextStartedActivity();
    assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    assertFalse(activity.findViewById(R.id.rate_layout).isShown());
    assertTrue(Settings.getBoolean("Rate.Rated", false));
  }
}
