/*
 * Robolectric UI tests for the news pages of MainActivity, driven the way a user would. Each test
 * first logs in through TerminalInstance with the same calls the login screen makes. It then
 * builds the activity and reaches the news list from the bottom bar or the side menu. Checks read
 * either the list adapter's NewsMessage rows or the HTML last loaded into the article WebView. The
 * helpers all read the activity field, so startConnected (directly or through openNews) must run
 * before any of them.
 */
package net.syronix.metatrader4.ui.news;

import static net.syronix.metatrader4.HostDevice.chooseFromOverflow;
import static net.syronix.metatrader4.HostDevice.idle;
import static net.syronix.metatrader4.HostDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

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
import net.syronix.metatrader4.types.NewsMessage;
import net.syronix.metatrader4.types.ServerRecord;
import net.syronix.metatrader4.ui.MainActivity;
import net.syronix.metatrader4.ui.news.fragments.NewsCategoriesFragment;
import net.syronix.metatrader4.ui.news.fragments.NewsFragment;
import net.syronix.metatrader4.ui.news.fragments.NewsListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

  @Rule public final HostDevice device = new HostDevice();

  /**
   * Set by startConnected and read by every helper below; it is null until a test has logged in.
   */
  private MainActivity activity;



  /**
   * Waits with idle(500) after the click so that the fragment change or list update it starts has
   * run before the next assertion.
   */
  private void click(int id) {
    activity.findViewById(id).performClick();
    idle(500);
  }

  /**
   * The page on screen is taken to be the last fragment in the child manager of the fragment in
   * R.id.content. This throws if nothing is hosted there or that manager holds no fragments.
   */
  private Fragment page() {
    Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.content);
    List<Fragment> fragments = host.getChildFragmentManager().getFragments();
    return fragments.get(fragments.size() - 1);
  }

  private ListView newsList() {
    return activity.findViewById(R.id.content_list);
  }

  /**
   * Reads the row's NewsMessage from the adapter, not from a row view, so it works whether or not
   * the row is laid out; position must be below getCount().
   */
  private String headline(int position) {
    return ((NewsMessage) newsList().getAdapter().getItem(position)).text;
  }

  private String article() {
    // Robolectric's WebView shadow records the last loadDataWithBaseURL call; its data is the
    // article HTML, so tests check substrings of it.
    return shadowOf((WebView) activity.findViewById(R.id.news_view)).getLastLoadDataWithBaseURL().data;
  }

  /** Logs in as the login screen does and starts the app. */
  private TerminalInstance startConnected() {
    TerminalInstance terminal = TerminalInstance.create(RuntimeEnvironment.getApplication(), null);
    List<ServerRecord> servers = new ArrayList<>();
    terminal.serversGet(servers);
    MQString login = new MQString();
    login.addString("1001");
    // servers.get(0) fails if serversGet returns no servers; account 1001 is added on the first
    // one.
    terminal.accountsAdd(servers.get(0).hash, login, 1001, "secret1");
    terminal.connectWithPassword(1001, "secret1", true);
    // The activity is built only after connectWithPassword, and setup() takes it through create,
    // start and resume, so it starts against a terminal that is already connecting.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    return terminal;
  }

  /** Logs in, then opens the news page from the bottom bar. */
  private void openNews() throws Exception {
    startConnected();
    idle(500);
    // The bottom bar is clicked only once the terminal holds at least one message; opening the
    // page earlier could show an empty list.
    waitFor(() -> TerminalInstance.getInstance().newsTotal() > 0);
    click(R.id.bottom_bar_news);
    assertTrue(page() instanceof NewsListFragment);
  }

  @Test
  public void listShowsTheServersNewsAndAnArticleStepsToTheNextOne() throws Exception {
    openNews();
    // Four messages from the test server; per the comment below, older ones sit lower in the list.
    assertEquals(4, newsList().getAdapter().getCount());
    assertEquals("Euro firms after euro-area inflation surprise", headline(0));

    // A null view and id 0 are enough to fire the list's item click listener for row 0, which
    // opens the article page.
    newsList().performItemClick(null, 0, 0);
    idle(1000);
    assertTrue(page() instanceof NewsFragment);
    assertTrue(article().contains("euro-area inflation came in above forecasts"));

    // "previous" steps to the older message below in the list, "next" back up
    click(R.id.menu_previous_news);
    assertTrue(article().contains("Gold traded steady"));
    // Next is reached with chooseFromOverflow rather than click, which needs the view to be
    // present in the activity.
    chooseFromOverflow(activity, R.id.menu_next_news);
    assertTrue(article().contains("euro-area inflation came in above forecasts"));
  }

  @Test
  public void untickedCategoryIsFilteredOutOfTheList() throws Exception {
    openNews();
    click(R.id.menu_news_categories);
    assertTrue(page() instanceof NewsCategoriesFragment);
    View categories = page().getView();
    List<View> boxes = new ArrayList<>();
    // findViewsWithText takes an ArrayList<View>, and the cast through List<?> passes the same
    // list. Unticking the box labelled "1 (2)" leaves 2 of the 4 messages, as asserted below.
    categories.findViewsWithText((ArrayList<View>) (List<?>) boxes, "1 (2)", View.FIND_VIEWS_WITH_TEXT);
    ((CheckBox) boxes.get(0)).setChecked(false);
    click(R.id.layout_categories);

    assertTrue(page() instanceof NewsListFragment);
    assertEquals(2, newsList().getAdapter().getCount());
    assertEquals("Gold holds near session high", headline(0));
    assertEquals("Central bank holds rates unchanged", headline(1));
  }

  @Test
  public void favouriteArticleIsKeptWhenOthersAreDeletedAndFavouritesShowAlone() throws Exception {
    openNews();
    // Row 2 is opened, marked favourite, and the bottom bar returns to the list; the asserts below
    // show it is the pound article.
    newsList().performItemClick(null, 2, 0);
    idle(1000);
    click(R.id.menu_news_favorites);
    click(R.id.bottom_bar_news);

    // delete the first two: selection mode, tick the rows, then the action mode's delete
    click(R.id.menu_action_delete);
    newsList().performItemClick(null, 0, 0);
    newsList().performItemClick(null, 1, 0);
    idle(200);
    click(R.id.action_mode_close);
    // 4 rows minus the 2 deleted leaves 2, and the favourite, formerly row 2, is now row 0.
    assertEquals(2, newsList().getAdapter().getCount());
    assertEquals("Pound slips as retail sales disappoint", headline(0));

    click(R.id.menu_news_categories);
    click(R.id.layout_favorites);
    assertEquals(1, newsList().getAdapter().getCount());
    assertEquals("Pound slips as retail sales disappoint", headline(0));
  }

  @Test
  @Config(qualifiers = "sw600dp-w1024dp-h768dp")
  public void wideScreenDeletingTheShownArticleShowsTheNewFirstRow() throws Exception {
    TerminalInstance terminal = startConnected();
    waitFor(() -> terminal.newsTotal() > 0);
    // the side menu's "News": the list on the left, the article on the right
    ListView menu = activity.findViewById(R.id.menu_list);
    // Position 3 of the side menu is News; the child view and the adapter's id are passed so the
    // listener gets the same arguments as a real tap.
    menu.performItemClick(menu.getChildAt(3), 3, menu.getAdapter().getItemId(3));
    idle(1000);
    newsList().performItemClick(null, 0, 0);
    idle(1000);

    // the shown article and the one below it ticked and deleted
    click(R.id.menu_action_delete);
    newsList().performItemClick(null, 0, 0);
    newsList().performItemClick(null, 1, 0);
    idle(200);
    click(R.id.action_mode_close);
    idle(1000);
    assertEquals("Pound slips as retail sales disappoint", headline(0));
    // After rows 0 and 1 are deleted, the former row 2 is first. The adapter's selected id must
    // follow it, and the article pane must switch to it as well.
    assertEquals(newsList().getAdapter().getItemId(0), NewsListFragment.getAdapter().getSelectedItemId());
    assertTrue(article().contains("Sterling eased"));
  }

  @Test
  public void withLoadingOffTheListStaysEmpty() throws Exception {
    // Written before startConnected, so the terminal and activity start with news loading already
    // off.
    Settings.putBoolean("News.LoadEnabled", false);
    startConnected();
    // A fixed wait is used instead of waitFor because the expected outcome is that no news
    // arrives.
    idle(3000);
    click(R.id.bottom_bar_news);

    assertEquals(0, newsList().getAdapter().getCount());
    // With no rows, the list is hidden and the empty view is shown in its place.
    assertEquals(View.GONE, newsList().getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_list).getVisibility());
  }
}
