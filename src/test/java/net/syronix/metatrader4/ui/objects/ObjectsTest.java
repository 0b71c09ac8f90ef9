/*
 * Robolectric UI tests for the chart objects pages. Each UI test logs in the way the login screen
 * does and opens the chart. From there, objects are added through the Objects menu, the type list
 * and a tap on the chart, then edited on the properties and levels pages and deleted through the
 * list's action mode. Results are checked both against the terminal's object list and against the
 * rows shown on screen. The helpers all read the activity field that openChart sets.
 * aStoredDeviationIsSavedUnchanged uses no UI and only round-trips bytes through ChartObject.
 */
package net.syronix.metatrader4.ui.objects;

import static net.syronix.metatrader4.HostDevice.chooseFromOverflow;
import static net.syronix.metatrader4.HostDevice.idle;
import static net.syronix.metatrader4.HostDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.syronix.metatrader4.HostDevice;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.ChartObject;
import net.syronix.metatrader4.types.ObjectInfo;
import net.syronix.metatrader4.types.ObjectInfoLight;
import net.syronix.metatrader4.types.ServerRecord;
import net.syronix.metatrader4.ui.MainActivity;
import net.syronix.metatrader4.ui.charts.ChartsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObjectsTest {
  /** Fibonacci retracement: a type that has levels. */
  private static final int FIBO = 13;

  @Rule public final HostDevice device = new HostDevice();

  /**
   * Set by openChart and read by page, rowOrNull and the view lookups; the byte-level test never
   * sets it.
   */
  private MainActivity activity;

  private TerminalInstance terminal() {
    return TerminalInstance.getInstance();
  }



  private void click(int id) {
    activity.findViewById(id).performClick();
    idle(500);
  }

  /**
   * The page on screen is the last child fragment of the fragment in R.id.content; this throws if
   * there is none.
   */
  private Fragment page() {
    Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.content);
    List<Fragment> pages = host.getChildFragmentManager().getFragments();
    return pages.get(pages.size() - 1);
  }

  /** Logs in as the login screen does and opens the chart page from the bottom bar. */
  private void openChart() throws Exception {
    TerminalInstance terminal = TerminalInstance.create(RuntimeEnvironment.getApplication(), null);
    List<ServerRecord> servers = new ArrayList<>();
    terminal.serversGet(servers);
    MQString login = new MQString();
    login.addString("1001");
    terminal.accountsAdd(servers.get(0).hash, login, 1001, "secret1");
    terminal.connectWithPassword(1001, "secret1", true);
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The chart is opened only after tradeAllowed() turns true.
    waitFor(() -> terminal().tradeAllowed());
    click(R.id.bottom_bar_chart);
    assertTrue(page() instanceof ChartsFragment);
  }

  /** Chart menu "Objects", "+", the type from the list, then a tap on the chart places it. */
  private String addObject(int type) throws Exception {
    chooseFromOverflow(activity, R.id.menu_objects);
    assertTrue(page() instanceof ObjectsFragment);
    // The count is taken before adding so that the check below proves exactly one object was
    // created; objects() reads the terminal, not the screen.
    int before = objects().size();
    click(R.id.add_object);
    assertTrue(page() instanceof ObjectAddFragment);
    ListView types = activity.findViewById(R.id.object_types);
    // The type list has 24 entries, and the type is passed both as position and as id, so FIBO =
    // 13 picks row 13.
    assertEquals(24, types.getAdapter().getCount());
    types.performItemClick(null, type, type);
    idle(500);
    assertTrue(page() instanceof ChartsFragment);
    tapChart(100, 100);
    List<ObjectInfoLight> after = objects();
    assertEquals(before + 1, after.size());
    // The new object is taken to be the last one in the terminal's list, and its generated name is
    // returned for later lookups.
    return after.get(after.size() - 1).name;
  }

  private void tapChart(float x, float y) {
    // The chart view is the first child of chart_container. A down and an up event 50 ms apart at
    // the same point form a tap.
    View chart = ((ViewGroup) activity.findViewById(R.id.chart_container)).getChildAt(0);
    long t = SystemClock.uptimeMillis();
    chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    idle(500);
  }

  private List<ObjectInfoLight> objects() {
    // objectsInfoGet fills the list it is given, so a fresh list on each call gives a snapshot of
    // the terminal's current objects.
    List<ObjectInfoLight> list = new ArrayList<>();
    terminal().objectsInfoGet(list);
    return list;
  }

  /** Opens the objects list and the row showing the name. */
  private void openObject(String name) {
    // The list is opened only when it is not already showing; after addObject the chart is on
    // screen, so the menu is needed then.
    if (!(page() instanceof ObjectsFragment)) {
      chooseFromOverflow(activity, R.id.menu_objects);
    }
    rowNamed(name).performClick();
    idle(500);
    assertTrue(page() instanceof ObjectInfoFragment);
  }

  private View rowNamed(String name) {
    View row = rowOrNull(name);
    assertNotNull("no row for " + name, row);
    return row;
  }

  private View rowOrNull(String name) {
    RecyclerView rows = activity.findViewById(R.id.recycler_view);
    // The RecyclerView is measured and laid out at 480x2000 by hand so that it binds its rows
    // before they are read; otherwise getChildCount can be 0. Rows beyond that height are not
    // found.
    rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
    rows.layout(0, 0, 480, 2000);
    for (int i = 0; i < rows.getChildCount(); i++) {
      TextView shown = rows.getChildAt(i).findViewById(R.id.name);
      // Rows with no R.id.name view are skipped.
      if (shown != null && name.equals(shown.getText().toString())) {
        return rows.getChildAt(i);
      }
    }
    // Returning null lets callers assert that a row is gone after a deletion.
    return null;
  }

  /** The name row of the properties page. */
  private EditText nameField() {
    ViewGroup props = activity.findViewById(R.id.properties);
    // The first param_value that is an EditText is taken as the name row, so the name must be the
    // first editable property.
    for (int i = 0; i < props.getChildCount(); i++) {
      View value = props.getChildAt(i).findViewById(R.id.param_value);
      if (value instanceof EditText) {
        return (EditText) value;
      }
    }
    throw new AssertionError("no name row");
  }


  private View done() {
    return activity.findViewById(R.id.menu_done);
  }

  /** The toolbar shows a disabled command with its words greyed and no click listener. */
  private boolean doneEnabled() {
    // Both the label's enabled flag and the presence of a listener must hold for Done to count as
    // enabled.
    return ((ViewGroup) done()).getChildAt(0).isEnabled() && done().hasOnClickListeners();
  }

  /** Adds, renames, edits a level of, and deletes an object, all through the chart's objects pages. */
  @Test
  public void addEditLevelsAndDeleteAnObject() throws Exception {
    openChart();
    String name = addObject(FIBO);

    openObject(name);
    // The rename happens first; after Done the old name must be gone, as asserted below.
    nameField().setText("Fibo A");
    idle(200);
    // Levels page: change the 0.236 level to 0.25 and describe it.
    ViewGroup props = activity.findViewById(R.id.properties);
    // The last row of the properties list leads to the levels page.
    props.getChildAt(props.getChildCount() - 1).performClick();
    idle(500);
    assertTrue(page() instanceof ObjectLevelsFragment);
    // Child 1 is the level the comment above names as 0.236; after saving it is read back as
    // levels.get(1).
    ViewGroup levels = activity.findViewById(R.id.levels);
    ((EditText) levels.getChildAt(1).findViewById(R.id.level)).setText("0.25");
    ((EditText) levels.getChildAt(1).findViewById(R.id.description)).setText("quarter");
    // Back returns to the properties page, and the level edits are kept until Done saves them
    // together with the new name.
    activity.onBackPressed();
    idle(500);
    assertTrue(page() instanceof ObjectInfoFragment);
    done().performClick();
    idle(500);

    // After Done, the object exists only under its new name, and the edited level and description
    // are at index 1.
    assertNull(terminal().objectInfoGet(name));
    ObjectInfo saved = terminal().objectInfoGet("Fibo A");
    assertNotNull(saved);
    assertEquals(0.25, saved.levels.get(1).level, 1e-9);
    assertEquals("quarter", saved.levels.get(1).name);

    // Delete: the list's delete mode, tick the row, then the action mode's delete.
    assertTrue(page() instanceof ObjectsFragment);
    click(R.id.menu_action_delete);
    rowNamed("Fibo A").performClick();
    idle(200);
    // Closing the action mode deletes the ticked rows, as the assertions that follow show.
    activity.getWindow().getDecorView().findViewById(R.id.action_mode_close).performClick();
    idle(500);
    assertTrue(objects().isEmpty());
    // Both the terminal and the list are checked, so a row left over after the object is gone
    // would still fail the test.
    assertNull(rowOrNull("Fibo A"));
  }

  /** Deleting the first object leaves the favorites row (position 0) in place and the second object listed. */
  @Test
  public void deletingTheFirstObjectKeepsTheFavoritesRow() throws Exception {
    openChart();
    String first = addObject(1);
    String second = addObject(1);
    chooseFromOverflow(activity, R.id.menu_objects);
    RecyclerView rows = activity.findViewById(R.id.recycler_view);
    // rowNamed forces a layout, so the holder at position 0 exists before it is read.
    rowNamed(first);
    View favorites = rows.findViewHolderForAdapterPosition(0).itemView;

    click(R.id.menu_action_delete);
    rowNamed(first).performClick();
    idle(200);
    activity.getWindow().getDecorView().findViewById(R.id.action_mode_close).performClick();
    idle(500);

    assertNull(rowOrNull(first));
    assertNotNull(rowOrNull(second));
    // assertSame on the view itself: the favorites row must keep the same view object, not be
    // rebound, when the list updates after the deletion.
    assertSame(favorites, rows.findViewHolderForAdapterPosition(0).itemView);
  }

  /** A standard deviation channel read with a deviation of 0.29 is saved with 29 hundredths again. */
  @Test
  public void aStoredDeviationIsSavedUnchanged() {
    // Only the little-endian int at offset 44 is set. create parses the bytes as type 7, serialize
    // writes them back, and offset 44 is reread in the same byte order.
    ByteBuffer data = ByteBuffer.allocate(52).order(ByteOrder.LITTLE_ENDIAN);
    data.putInt(44, 29);
    byte[] saved = ChartObject.create(7, data.array()).serialize();
    assertEquals(29, ByteBuffer.wrap(saved).order(ByteOrder.LITTLE_ENDIAN).getInt(44));
  }

  /** Done stays off (and saves nothing) while the name is empty or another object's; the own name is allowed. */
  @Test
  public void anEmptyOrTakenNameIsRefused() throws Exception {
    openChart();
    String first = addObject(1);
    String second = addObject(1);
    // Two objects of the same type get distinct generated names, and the taken-name check below
    // relies on that.
    assertFalse(first.equals(second));

    openObject(second);
    nameField().setText("");
    idle(200);
    assertFalse(doneEnabled());
    nameField().setText(first);
    idle(200);
    assertFalse(doneEnabled());
    // Clicking Done while it is off must leave the properties page open and the object under its
    // old name.
    done().performClick();
    idle(500);
    assertTrue(page() instanceof ObjectInfoFragment);
    assertNotNull(terminal().objectInfoGet(second));

    // Setting the object's own name again turns Done back on, so the taken-name check must leave
    // out the object being edited.
    nameField().setText(second);
    idle(200);
    assertTrue(doneEnabled());
    // A name containing a space and dots is accepted.
    nameField().setText("Level 1.10");
    idle(200);
    assertTrue(doneEnabled());
    done().performClick();
    idle(500);
    assertNull(terminal().objectInfoGet(second));
    assertEquals(2, objects().size());
    // The renamed object stays at index 1 of the terminal's list, and no object is added or lost.
    assertEquals("Level 1.10", objects().get(1).name);
  }
}
