/*
 * Drives the new-order screen under Robolectric. startConnected logs in and waits for the quotes
 * list, and newOrder long-presses a symbol's row and opens OrderFragment from its menu. press and
 * type then change AmountEdit fields the way a finger and a keyboard would. Each test checks which
 * send buttons the entered values enable, sends the order, and reads the outcome from
 * OrderSendFragment and from the terminal's trades. The activity and terminal fields are filled by
 * startConnected, which each test calls first. Both requote tests use requote, which sends a gold
 * buy and waits until the price has moved and a confirmation dialog shows.
 */
package net.syronix.metatrader4.ui.trade;

import static net.syronix.metatrader4.HostDevice.idle;
import static net.syronix.metatrader4.HostDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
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
import net.syronix.metatrader4.types.SelectedRecord;
import net.syronix.metatrader4.types.ServerRecord;
import net.syronix.metatrader4.types.TradeRecord;
import net.syronix.metatrader4.ui.MainActivity;
import net.syronix.metatrader4.ui.trade.widgets.AmountEdit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NewOrderTest {

  @Rule public final HostDevice device = new HostDevice();

  private MainActivity activity;
  private TerminalInstance terminal;



  /**
   * Creates the terminal, registers account 1001 on the first server and connects before building
   * the activity.
   */
  private void startConnected() throws InterruptedException {
    terminal = TerminalInstance.create(RuntimeEnvironment.getApplication(), null);
    List<ServerRecord> servers = new ArrayList<>();
    terminal.serversGet(servers);
    MQString login = new MQString();
    login.addString("1001");
    terminal.accountsAdd(servers.get(0).hash, login, 1001, "secret1");
    terminal.connectWithPassword(1001, "secret1", true);
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // newOrder scans the quotes adapter, so the wait requires the adapter to be set and to hold at
    // least three rows.
    waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() >= 3);
  }

  private ListView list() {
    return activity.findViewById(R.id.selected_list);
  }

  /**
   * Returns the newest child fragment of the host in R.id.content, which is the page navigation
   * opened last.
   */
  private Fragment page() {
    List<Fragment> pages = activity.getSupportFragmentManager().findFragmentById(R.id.content)
        .getChildFragmentManager().getFragments();
    return pages.get(pages.size() - 1);
  }

  /** Long-presses the quotes row of the symbol and chooses "New order"; returns the order page. */
  private OrderFragment newOrder(String symbol) {
    // Measuring and laying out the list at a fixed 480 by 1600 creates its child views, so
    // getChildAt(row) has a view to hand to the listener.
    ListView list = list();
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 1600);
    // The row search has no bound check, so the symbol must be in the quotes list.
    int row = 0;
    while (!symbol.equals(((SelectedRecord) list.getAdapter().getItem(row)).symbol)) row++;
    list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, list.getAdapter().getItemId(row));
    idle(100);
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    ListAdapter menu = dialog.getListView().getAdapter();
    for (int i = 0; i < menu.getCount(); i++) {
      // Menu items are found by id rather than by text, so the lookup does not depend on the
      // language.
      if (menu.getItemId(i) == R.id.menu_selected_new_order) {
        shadowOf(dialog).clickOnItem(i);
        idle(300);
        assertTrue(page() instanceof OrderFragment);
        return (OrderFragment) page();
      }
    }
    // Reached only when no entry in the menu carries the new-order id.
    throw new AssertionError("no New order item");
  }

  private View view(int id) {
    return page().getView().findViewById(id);
  }

  private AmountEdit edit(int spinner) {
    // Each amount spinner is a compound view whose editable field is its R.id.price_edit child.
    return view(spinner).findViewById(R.id.price_edit);
  }

  /** Presses and releases a spinner's +/- button as a finger would. */
  private void press(int spinner, int button) {
    View b = view(spinner).findViewById(button);
    // Down and up share one downTime and are 10 ms apart, with an idle after each, so the button
    // sees one short tap.
    long now = SystemClock.uptimeMillis();
    b.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    idle(10);
    b.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
    idle(10);
  }

  /** Types into a spinner's field and leaves it, as the user moving to the next field. */
  private void type(int spinner, String text) {
    AmountEdit edit = edit(spinner);
    // Gaining focus before setText and losing it afterwards runs any focus-change handling the
    // field has, as when a user leaves it.
    edit.requestFocus();
    edit.setText(text);
    edit.clearFocus();
    idle(10);
  }

  private List<TradeRecord> trades() {
    List<TradeRecord> trades = new ArrayList<>();
    terminal.tradeGet(trades);
    return trades;
  }

  /**
   * requote keeps polling getAsk on this same returned object until the value changes, so the
   * record's price moves after lookup.
   */
  private SelectedRecord quote(String symbol) {
    MQString name = new MQString();
    name.addString(symbol);
    return terminal.selectedGet(name);
  }

  private static String text(Fragment page, int id) {
    return ((TextView) page.getView().findViewById(id)).getText().toString();
  }

  /**
   * Reads the navigation controller's current destination id, which is used to check where the
   * result screen went back to.
   */
  private static int idOf(Fragment f) {
    return androidx.navigation.fragment.NavHostFragment.findNavController(f).getCurrentDestination().getId();
  }

  @Test
  public void marketOrderFromTheRowMenuOpensAPositionAtTheCurrentPrice() throws Exception {
    startConnected();
    newOrder("EURUSD");
    // volume: the symbol's step from its minimum, not below the minimum
    type(R.id.volume, "0.01");
    // Each forward press adds one step: 0.01 becomes 0.02 and then 0.03.
    press(R.id.volume, R.id.forward);
    press(R.id.volume, R.id.forward);
    assertEquals("0.03", edit(R.id.volume).getText().toString());
    // A third back press would go below the minimum, so the value stops at 1. That is 0.01 in the
    // field's hundredths units, and the 0.5 typed later reaches the terminal as volume 50.
    press(R.id.volume, R.id.back);
    press(R.id.volume, R.id.back);
    press(R.id.volume, R.id.back);
    assertEquals(1, edit(R.id.volume).getValue());
    type(R.id.volume, "0.5");
    SelectedRecord quote = quote("EURUSD");
    // a stop loss above the bid would close a buy at once: the server refuses it, not a sell
    type(R.id.sl, String.valueOf(Math.round((quote.getBid() + 0.01) * 1e5) / 1e5));
    // Only buy is disabled by this stop loss, so the check is made per direction.
    assertFalse(view(R.id.button_buy).isEnabled());
    assertTrue(view(R.id.button_sell).isEnabled());
    // A stop loss 0.01 below the bid and a take profit 0.01 above it, rounded to five decimals,
    // are valid for a buy.
    double sl = Math.round((quote.getBid() - 0.01) * 1e5) / 1e5;
    double tp = Math.round((quote.getBid() + 0.01) * 1e5) / 1e5;
    type(R.id.sl, String.valueOf(sl));
    type(R.id.tp, String.valueOf(tp));

    // The ask is read just before the click. The open price must lie within 0.00021 × ask × 4 of
    // it, which is about 0.00092 for an ask of 1.1.
    double askAt = quote.getAsk();
    view(R.id.button_buy).performClick();
    idle(300);
    assertTrue(page() instanceof OrderSendFragment);
    Fragment send = page();
    // The send screen reports success through its request_state text, and that is what the test
    // waits on.
    waitFor(() -> text(send, R.id.request_state).equals(activity.getString(R.string.order_is_open)));
    assertTrue(text(send, R.id.request_result_info).startsWith("#"));
    List<TradeRecord> trades = trades();
    assertEquals(1, trades.size());
    TradeRecord position = trades.get(0);
    // The result line starts with '#' followed by the new position's ticket.
    assertTrue(text(send, R.id.request_result_info).startsWith("#" + position.ticket));
    assertEquals("EURUSD", position.symbol);
    assertEquals(0, position.type);
    assertEquals(50, position.volume);
    assertEquals(sl, position.stopLoss, 1e-9);
    assertEquals(tp, position.takeProfit, 1e-9);
    // opened at the ask the stand-in quoted when it executed (it moves once a second)
    assertEquals(position.openPrice, askAt, 0.00021 * askAt * 4);
    // the result screen returns to the trade page on its own
    idle(2500);
    assertEquals(R.id.nav_trade, idOf(page()));
  }

  @Test
  public void pendingOrderNeedsAPriceAndKeepsItsExpiration() throws Exception {
    startConnected();
    newOrder("EURUSD");
    ((Spinner) view(R.id.order_type)).setSelection(1); // buy limit
    idle(100);
    // Type 1 shows the price row and hides the market buy button, and placing the order stays
    // disabled until a price is entered.
    assertTrue(view(R.id.price_row).isShown());
    assertFalse(view(R.id.button_buy).isShown());
    assertFalse(view(R.id.button_place).isEnabled()); // no price yet

    // The price is 0.005 below the current ask, rounded to five decimals.
    double price = Math.round((quote("EURUSD").getAsk() - 0.005) * 1e5) / 1e5;
    type(R.id.price, String.valueOf(price));
    assertTrue(view(R.id.button_place).isEnabled());

    // a custom expiration: the picker opens, a day ahead is chosen
    ((Spinner) view(R.id.expiration)).setSelection(1);
    // Choosing the custom expiration opens a date dialog, and its DatePicker is found by walking
    // the dialog's view tree.
    idle(100);
    AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertTrue(picker.isShowing());
    android.widget.DatePicker date = findDatePicker(picker.getWindow().getDecorView());
    // The next day is computed in UTC, set on the picker and confirmed with the positive button.
    java.util.Calendar day = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
    day.add(java.util.Calendar.DAY_OF_MONTH, 1);
    date.updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH),
        day.get(java.util.Calendar.DAY_OF_MONTH));
    picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle(100);

    view(R.id.button_place).performClick();
    idle(300);
    Fragment send = page();
    assertTrue(send instanceof OrderSendFragment);
    // Waits on the terminal rather than the screen, since the order is checked in tradeGet.
    waitFor(() -> !trades().isEmpty());
    TradeRecord order = trades().get(0);
    // Selection 1 of the type spinner arrives at the terminal as type 2, at the typed price.
    assertEquals(2, order.type);
    assertEquals(price, order.openPrice, 1e-9);
    // expirationTime is in seconds and must lie more than 23 hours and at most 24 hours ahead:
    // 86000 passes, and 82000 fails because it is below 82800.
    long ahead = order.expirationTime - System.currentTimeMillis() / 1000;
    assertTrue(ahead > 23 * 3600 && ahead <= 24 * 3600);
  }

  /**
   * Depth-first search that returns the first DatePicker found in the tree, or null if there is
   * none.
   */
  private static android.widget.DatePicker findDatePicker(View v) {
    if (v instanceof android.widget.DatePicker) return (android.widget.DatePicker) v;
    if (v instanceof android.view.ViewGroup) {
      android.view.ViewGroup g = (android.view.ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        android.widget.DatePicker d = findDatePicker(g.getChildAt(i));
        if (d != null) return d;
      }
    }
    return null;
  }

  @Test
  public void zeroVolumeAndTooLargeVolumeAreRefusedBeforeSending() throws Exception {
    // A saved volume of 0 is written before startup, so the order screen opens with a zero volume.
    net.syronix.metatrader4.tools.Settings.putInt("Trade.Volume", 0);
    startConnected();
    newOrder("EURUSD");
    // a saved zero volume: the field shows the minimum, the order holds 0 and the terminal refuses it
    assertEquals(1, edit(R.id.volume).getValue());
    assertFalse(view(R.id.button_buy).isEnabled());
    assertFalse(view(R.id.button_sell).isEnabled());
    // One forward press from the minimum gives a valid volume, which enables both directions.
    press(R.id.volume, R.id.forward);
    assertTrue(view(R.id.button_buy).isEnabled());
    assertTrue(view(R.id.button_sell).isEnabled());
    // 100 lots need more margin than the account has
    type(R.id.volume, "100");
    // Both buttons are disabled again for the oversized volume.
    assertFalse(view(R.id.button_buy).isEnabled());
    assertFalse(view(R.id.button_sell).isEnabled());
    // Neither refused case sent anything to the terminal.
    assertTrue(trades().isEmpty());
  }

  /** Sends an instant buy of gold at the shown ask, which the stand-in moves before it executes. */
  private AlertDialog requote() throws Exception {
    startConnected();
    // The deviation row shows for this symbol, which the tests take as a sign of instant
    // execution.
    newOrder("XAUUSD"); // metals trade by instant execution: the ask shown, within the deviation
    assertTrue(view(R.id.deviation_row).isShown());
    SelectedRecord quote = quote("XAUUSD");
    double shown = quote.getAsk();
    view(R.id.button_buy).performClick();
    // Polls up to 60 times at 100 ms, about six seconds in all, for the ask to move after the
    // click.
    for (int i = 0; i < 60 && quote.getAsk() == shown; i++) Thread.sleep(100);
    assertTrue(quote.getAsk() != shown);
    // The requote dialog must be showing while the send screen is current, and no trade may exist
    // yet.
    waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()
        && page() instanceof OrderSendFragment);
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertTrue(trades().isEmpty());
    return dialog;
  }

  @Test
  public void requoteAcceptedSendsAtTheNewPrice() throws Exception {
    AlertDialog dialog = requote();
    double newAsk = 0;
    // accepted at the quoted ask; should the price move again before it executes, a new requote shows
    for (int i = 0; i < 30 && trades().isEmpty(); i++) {
      // The dialog's prices text is split on '/' and its second part taken as the new ask, so
      // '12.30/12.50' gives 12.50.
      newAsk = Double.parseDouble(((TextView) dialog.findViewById(R.id.prices)).getText().toString().split("/")[1]);
      // A final copy is needed for the lambda. The wait ends when a trade appears or a different
      // dialog becomes the latest, and the loop then accepts that new requote, up to 30 times.
      final AlertDialog accepted = dialog;
      accepted.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      waitFor(() -> !trades().isEmpty() || ShadowAlertDialog.getLatestDialog() != accepted);
      dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }
    TradeRecord position = trades().get(0);
    assertEquals("XAUUSD", position.symbol);
    // The position must open at exactly the last ask that was accepted.
    assertEquals(newAsk, position.openPrice, 1e-9);
  }

  @Test
  public void requoteRejectedSendsNothing() throws Exception {
    AlertDialog dialog = requote();
    Fragment send = page();
    // Declining the requote must leave the send screen showing the terminal's message for error
    // code 135.
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    idle(300);
    assertEquals(activity.getString(net.syronix.metatrader4.types.TradeTransaction.getErrorResourceId(135)), text(send, R.id.request_state));
    // Sleeping and then idling again gives any late execution time to show up before the test
    // checks that no trade exists.
    Thread.sleep(300);
    idle(300);
    assertTrue(trades().isEmpty());
  }
}
