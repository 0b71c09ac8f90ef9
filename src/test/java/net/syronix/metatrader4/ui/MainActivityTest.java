/*
 * Exercises the main screen's page navigation on phone and wide layouts. Each page sits as the
 * last child fragment of a pane's host fragment, so page() reads that fragment for the content
 * pane or any named pane. openFromSideMenu checks the main, nested list and right panes after a
 * side menu click. The wide-screen test logs in through the accounts screens and opens a mail and
 * a news item. It then drags the bottom header with synthetic touch events, which touch() places
 * inside a view.
 */
package net.syronix.metatrader4.ui;

import static net.syronix.metatrader4.HostDevice.idle;
import static net.syronix.metatrader4.HostDevice.topWindow;
import static net.syronix.metatrader4.HostDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.syronix.channels.ChatDialogsFragmentMt5;
import net.syronix.channels.ChatLoginDialog;
import net.syronix.metatrader4.HostDevice;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.types.SelectedRecord;
import net.syronix.metatrader4.types.ServerRecord;
import net.syronix.metatrader4.ui.accounts.AccountsFragment;
import net.syronix.metatrader4.ui.accounts.TabletAccountsFragment;
import net.syronix.metatrader4.ui.charts.ChartsFragment;
import net.syronix.metatrader4.ui.history.HistoryFragment;
import net.syronix.metatrader4.ui.mail.MailFragment;
import net.syronix.metatrader4.ui.mail.MailListFragment;
import net.syronix.metatrader4.ui.mail.TabletMailboxFragment;
import net.syronix.metatrader4.ui.news.TabletNewsFragment;
import net.syronix.metatrader4.ui.news.fragments.NewsFragment;
import net.syronix.metatrader4.ui.news.fragments.NewsListFragment;
import net.syronix.metatrader4.ui.selected.SelectedFragment;
import net.syronix.metatrader4.ui.support.PlaceHolder;
import net.syronix.metatrader4.ui.trade.TradeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Rule public final HostDevice device = new HostDevice();

  /**
   * Runs every queued main-looper task after setup, so the first page is attached before a test
   * looks.
   */
  private static MainActivity start() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  private static Fragment page(MainActivity activity) {
    return page(activity.getSupportFragmentManager(), R.id.content);
  }

  private static Fragment page(FragmentManager manager, int pane) {
    // A pane with no host fragment, or with no pages, makes this throw rather than return null.
    List<Fragment> pages = manager.findFragmentById(pane).getChildFragmentManager().getFragments();
    return pages.get(pages.size() - 1);
  }

  /** Opens a wide screen's side menu entry and checks the pages in the main pane, in its own list pane and on the right. */
  private static void openFromSideMenu(MainActivity activity, int position, Class<?> main, Class<?> list, Class<?> right) {
    ListView menu = activity.findViewById(R.id.menu_list);
    // getChildAt counts only the list's visible children, so the position matches the entry only
    // while that entry is laid out.
    menu.performItemClick(menu.getChildAt(position), position, menu.getAdapter().getItemId(position));
    idle(1000);
    assertTrue(main.isInstance(page(activity)));
    if (list != null) {
      // The list page lives one level deeper, in the main page's own child manager under its
      // tablet_content pane.
      assertTrue(list.isInstance(page(page(activity).getChildFragmentManager(), R.id.tablet_content)));
    }
    assertTrue(right.isInstance(page(activity.getSupportFragmentManager(), R.id.content_right)));
  }

  private static void touch(View root, int action, View at, float dy) {
    int[] xy = new int[2];
    at.getLocationOnScreen(xy);
    // Presses 10 px inside the view's right edge at its vertical middle shifted by dy, in screen
    // coordinates, with down and event times both 0. For a view at (0, 700) sized 1024 by 48, that
    // gives x 1014 and y 724 + dy.
    root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[0] + at.getWidth() - 10, xy[1] + at.getHeight() / 2f + dy, 0));
  }

  @Test
  public void opensOnTheQuotesPage() {
    MainActivity activity = start();

    assertTrue(page(activity) instanceof SelectedFragment);
    assertTrue(activity.findViewById(R.id.bottom_bar_quotes).isSelected());

    // finished and started again, it opens on the start page, not on the page last shown
    activity.findViewById(R.id.drawer_header).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(page(activity) instanceof SelectedFragment);
    activity.finish();
    // A second activity is built from scratch, and it must open on quotes even though the first
    // one was last on another page.
    assertTrue(page(start()) instanceof SelectedFragment);
  }

  @Test
  public void quotesPageListsTheAccountsSymbolsWithMovingPrices() throws Exception {
    // log in as LoginFragment does: add the account on the first server, then connect
    TerminalInstance terminal = TerminalInstance.create(RuntimeEnvironment.getApplication(), null);
    List<ServerRecord> servers = new ArrayList<>();
    terminal.serversGet(servers);
    MQString login = new MQString();
    login.addString("1001");
    terminal.accountsAdd(servers.get(0).hash, login, 1001, "secret1");
    terminal.connectWithPassword(1001, "secret1", true);

    MainActivity activity = start();
    // Advances the main looper three seconds so that delayed list updates run before the list is
    // read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

    ListView list = activity.findViewById(R.id.selected_list);
    int count = list.getAdapter().getCount();
    // At least three symbols are expected, each with a positive bid not above its ask.
    assertTrue(count >= 3);
    double[] bids = new double[count];
    for (int i = 0; i < count; i++) {
      SelectedRecord record = (SelectedRecord) list.getAdapter().getItem(i);
      assertTrue(record.getBid() > 0 && record.getAsk() >= record.getBid());
      bids[i] = record.getBid();
    }

    // Waits in real time as well, then runs whatever reached the main looper; one changed bid
    // among all symbols is enough to pass.
    Thread.sleep(2500);
    shadowOf(Looper.getMainLooper()).idle();
    boolean moved = false;
    for (int i = 0; i < count; i++) {
      moved |= ((SelectedRecord) list.getAdapter().getItem(i)).getBid() != bids[i];
    }
    assertTrue(moved);
  }

  @Test
  public void bottomBarTapSwitchesThePage() {
    MainActivity activity = start();

    activity.findViewById(R.id.bottom_bar_trade).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    // The tap both swaps the page and moves the selected state from the quotes tab to the trade
    // tab.
    assertTrue(page(activity) instanceof TradeFragment);
    assertTrue(activity.findViewById(R.id.bottom_bar_trade).isSelected());
    assertFalse(activity.findViewById(R.id.bottom_bar_quotes).isSelected());
  }

  /**
   * The qualifiers give a 1024 by 768 screen with a smallest width of 600dp, the layout this test
   * expects to have the side menu and split panes.
   */
  @Test
  @Config(qualifiers = "sw600dp-w1024dp-h768dp")
  public void wideScreenSideMenuOpensEachPageAndItsHeaderMovesTheSplit() throws Exception {
    MainActivity activity = start();
    // Position 0 puts quotes in the main pane and a chart on the right, with no list pane.
    openFromSideMenu(activity, 0, SelectedFragment.class, null, ChartsFragment.class);

    // log in from Accounts: the login form's dialog closes on the way back to the accounts list
    openFromSideMenu(activity, 1, TabletAccountsFragment.class, AccountsFragment.class, PlaceHolder.class);
    // Counts open windows before the login dialogs appear; the same count after login shows that
    // the form's window closed.
    int windows = WindowManagerGlobal.getInstance().getWindowViews().size();
    activity.findViewById(R.id.menu_account_add).performClick();
    idle(500);
    topWindow().findViewById(R.id.login_exist_account).performClick();
    idle(500);
    ((RecyclerView) topWindow().findViewById(R.id.servers)).getChildAt(0).performClick();
    idle(500);
    ((EditText) topWindow().findViewById(R.id.login)).setText("1001");
    ((EditText) topWindow().findViewById(R.id.password)).setText("secret1");
    topWindow().findViewById(R.id.login_button).performClick();
    TerminalInstance terminal = TerminalInstance.getInstance();
    // Waits for state 3, mail enabled and at least one news item, since the mail and news steps
    // below click their first entries.
    waitFor(() -> terminal.networkConnectionState() == 3 && terminal.mailIsMailEnabled() && terminal.newsTotal() > 0);
    assertTrue(page(activity) instanceof AccountsFragment);
    assertEquals(windows, WindowManagerGlobal.getInstance().getWindowViews().size());

    openFromSideMenu(activity, 2, TabletMailboxFragment.class, MailListFragment.class, MailFragment.class);
    ListView mails = activity.findViewById(R.id.content_list);
    // Opens the first mail, whose body is loaded as data into the WebView in the right pane.
    mails.performItemClick(mails.getChildAt(0), 0, mails.getAdapter().getItemId(0));
    idle(1000);
    WebView mail = activity.findViewById(R.id.content_right).findViewById(R.id.content);
    // The first mail is expected to mention the logged-in account.
    assertTrue(shadowOf(mail).getLastLoadDataWithBaseURL().data.contains("your account 1001"));

    openFromSideMenu(activity, 3, TabletNewsFragment.class, NewsListFragment.class, NewsFragment.class);
    ListView news = activity.findViewById(R.id.content_list);
    news.performItemClick(news.getChildAt(0), 0, news.getAdapter().getItemId(0));
    idle(1000);
    assertTrue(shadowOf((WebView) activity.findViewById(R.id.news_view)).getLastLoadDataWithBaseURL() != null);

    openFromSideMenu(activity, 4, ChatDialogsFragmentMt5.class, null, PlaceHolder.class);
    // Traders community, signed out of the chat: the chat's sign-in over the chat page
    openFromSideMenu(activity, 6, ChatLoginDialog.class, null, PlaceHolder.class);

    // a drag on the header beside the tabs moves the split and stores it; a tap on a tab still switches it
    View root = activity.getWindow().getDecorView();
    View header = activity.findViewById(R.id.bottom_header);
    // Down, a 100 px upward move, then up on the header: the guideline's percentage must end below
    // 0.45 and match the stored BOTTOM_GUIDE_PERCENT within 0.001.
    touch(root, MotionEvent.ACTION_DOWN, header, 0);
    touch(root, MotionEvent.ACTION_MOVE, header, -100);
    touch(root, MotionEvent.ACTION_UP, header, -100);
    float split = ((ConstraintLayout.LayoutParams) activity.findViewById(R.id.guideline).getLayoutParams()).guidePercent;
    assertTrue(split < 0.45f);
    assertEquals(split, Settings.getFloat("BOTTOM_GUIDE_PERCENT", 0f), 0.001f);
    // The second tab, tapped through the same root dispatch, must still switch the bottom pane to
    // history despite the drag handling.
    View history = ((ViewGroup) activity.findViewById(R.id.bottom_tabbar)).getChildAt(1);
    touch(root, MotionEvent.ACTION_DOWN, history, 0);
    touch(root, MotionEvent.ACTION_UP, history, 0);
    idle(500);
    assertTrue(page(activity.getSupportFragmentManager(), R.id.content_bottom) instanceof HistoryFragment);
  }
}
