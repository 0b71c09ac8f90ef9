/*
 * Tests the quotes edit page: deleting checked symbols, deleting all of them, and drag reordering
 * that survives a restart. openEditPage connects account 1001 and releases the test's hold on the
 * terminal, leaving the app as its only holder. startAndEdit builds the activity through an
 * ActivityController, waits for state 3 and makes sure SelectedEditFragment is on top. The shown
 * symbols are read from the OrderEditList adapter and compared with the terminal's selectedGet
 * list. Touch events are built by hand to drag a row by its mark. The restart test destroys the
 * controller and expects getInstance to be null, then a new terminal that keeps the saved order.
 */
package net.syronix.metatrader4.ui.selected;

import static net.syronix.metatrader4.HostDevice.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.syronix.metatrader4.HostDevice;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.SelectedRecord;
import net.syronix.metatrader4.types.ServerRecord;
import net.syronix.metatrader4.ui.MainActivity;
import net.syronix.metatrader4.ui.widgets.OrderEditList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EditQuotesTest {

  @Rule public final HostDevice device = new HostDevice();

  /**
   * Kept so the restart test can pause, stop and destroy the activity it started.
   */
  private ActivityController<MainActivity> controller;
  private MainActivity activity;


  /**
   * Runs at most 100 rounds of idle(100) plus a 50 ms real sleep, stops early once the condition
   * holds, and fails the test if it is still false after the last round.
   */
  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
      idle(100);
      Thread.sleep(50);
    }
    assertTrue(condition.getAsBoolean());
  }

  /**
   * After the app shuts the terminal down this returns null, which the restart test checks.
   */
  private static TerminalInstance terminal() {
    return TerminalInstance.getInstance();
  }

  /** Logs in as the login screen does, then opens the quotes page and its toolbar "Edit". */
  private void openEditPage() throws InterruptedException {
    // The released terminal must still be reachable through getInstance, because startAndEdit
    // polls it.
    TerminalInstance terminal = TerminalInstance.create(RuntimeEnvironment.getApplication(), null);
    List<ServerRecord> servers = new ArrayList<>();
    terminal.serversGet(servers);
    MQString login = new MQString();
    login.addString("1001");
    terminal.accountsAdd(servers.get(0).hash, login, 1001, "secret1");
    terminal.connectWithPassword(1001, "secret1", true);
    startAndEdit();
    // from here on only the app holds the terminal, so closing the app shuts it down
    TerminalInstance.release(false);
  }

  private void startAndEdit() throws InterruptedException {
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    waitFor(() -> terminal().networkConnectionState() == 3);
    idle(1000);
    // menu_edit is clicked only when SelectedEditFragment is not already the top page.
    if (!(page() instanceof SelectedEditFragment)) {
      click(R.id.menu_edit);
    }
    assertTrue(page() instanceof SelectedEditFragment);
  }

  private void click(int id) {
    // Unlike the other tests' click, this one looks only inside actionbar_menu.
    activity.findViewById(R.id.actionbar_menu).findViewById(id).performClick();
    idle(500);
  }

  private Fragment page() {
    Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.content);
    List<Fragment> pages = host.getChildFragmentManager().getFragments();
    return pages.get(pages.size() - 1);
  }

  private OrderEditList list() {
    return activity.findViewById(R.id.symbols);
  }

  /**
   * getChildAt(position) requires the row to be laid out.
   */
  private void tapRow(int position) {
    OrderEditList list = list();
    list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
    idle(200);
  }

  /**
   * Symbols in adapter order, for comparison with terminalSymbols.
   */
  private List<String> shownSymbols() {
    List<String> names = new ArrayList<>();
    for (int i = 0; i < list().getAdapter().getCount(); i++) {
      names.add(((SelectedRecord) list().getAdapter().getItem(i)).symbol);
    }
    return names;
  }

  private static List<String> terminalSymbols() {
    List<SelectedRecord> records = new ArrayList<>();
    terminal().selectedGet(records);
    List<String> names = new ArrayList<>();
    for (SelectedRecord r : records) {
      names.add(r.symbol);
    }
    return names;
  }

  /** Drags a row by its drag mark down to the row at {@code to}, one row at a time. */
  private void drag(int from, int to) {
    // Only moves downward, since the move loop is empty when to <= from; drag(0, 2) presses row 0
    // at its middle, moves to rows 1 and 2, and releases over row 2.
    OrderEditList list = list();
    View row = list.getChildAt(from);
    View mark = row.findViewById(R.id.drag_icon);
    float x = (mark.getLeft() + mark.getRight()) / 2f;
    long t = SystemClock.uptimeMillis();
    touch(list, t, MotionEvent.ACTION_DOWN, x, row.getTop() + row.getHeight() / 2f);
    for (int i = from + 1; i <= to; i++) {
      View target = list.getChildAt(i);
      // Each move aims at three quarters of the target row's height, past its middle.
      touch(list, t, MotionEvent.ACTION_MOVE, x, target.getTop() + target.getHeight() * 3 / 4f);
    }
    View last = list.getChildAt(to);
    touch(list, t, MotionEvent.ACTION_UP, x, last.getTop() + last.getHeight() * 3 / 4f);
    idle(300);
  }

  private static void touch(View view, long downTime, int action, float x, float y) {
    // Every event shares the press's down time and takes the current time as its event time; it is
    // recycled after dispatch.
    MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
    idle(50);
  }

  @Test
  public void deletesTheCheckedSymbols() throws Exception {
    openEditPage();
    List<String> before = shownSymbols();

    click(R.id.menu_action_delete);
    tapRow(1);
    tapRow(2);
    activity.getWindow().getDecorView().findViewById(R.id.action_mode_close).performClick();
    idle(500);

    List<String> expected = new ArrayList<>(before);
    // Index 2 is removed before index 1 so the first removal does not shift the second: [A,B,C,D]
    // becomes [A,B,D], then [A,D].
    expected.remove(2);
    expected.remove(1);
    assertEquals(expected, shownSymbols());
    assertEquals(expected, terminalSymbols());
  }

  @Test
  public void selectAllDeletesEverySymbolAndShowsTheEmptyMark() throws Exception {
    openEditPage();

    click(R.id.menu_action_delete);
    // Select-all then close empties the list, hides it (GONE), shows the mark, and clears the
    // terminal's list.
    activity.getWindow().getDecorView().findViewById(R.id.action_mode_select_all).performClick();
    idle(200);
    activity.getWindow().getDecorView().findViewById(R.id.action_mode_close).performClick();
    idle(500);

    assertEquals(0, list().getAdapter().getCount());
    assertEquals(View.GONE, list().getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.mark).getVisibility());
    assertTrue(terminalSymbols().isEmpty());
  }

  @Test
  public void reorderedSymbolsKeepTheirOrderAfterARestart() throws Exception {
    openEditPage();
    List<String> before = shownSymbols();

    drag(0, 2);

    List<String> expected = new ArrayList<>(before);
    // remove(0) followed by add(2, ...) moves the first symbol to index 2: [A,B,C,D] becomes
    // [B,C,A,D].
    expected.add(2, expected.remove(0));
    assertEquals(expected, shownSymbols());
    assertEquals(expected, terminalSymbols());

    // Destroying the only holder must shut the terminal down; the next start must create a
    // different instance that still shows the dragged order.
    TerminalInstance old = terminal();
    activity.finish();
    controller.pause().stop().destroy();
    idle(1000);
    assertTrue(terminal() == null);

    startAndEdit();
    assertTrue(terminal() != old);
    assertEquals(expected, shownSymbols());
  }
}
