/*
 * Robolectric tests for adding symbols to the quotes list three ways: from a folder on the symbol
 * folders page, through that page's search box, and through a system search intent. openQuotes
 * connects account 1001 and waits for the quotes page; openFolders presses the toolbar "Add" and
 * waits for the folders to load. terminal() calls TerminalInstance.create again on each use. rows
 * reads groups and children from the adapter, quotes reads the quotes list, and quotesOfTerminal
 * reads the terminal's selected symbols directly.
 */
package net.syronix.metatrader4.ui.symbols;

import static net.syronix.metatrader4.HostDevice.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SearchView;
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
import net.syronix.metatrader4.ui.MainActivity;
import net.syronix.metatrader4.ui.selected.SelectedFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.SymbolsGroup;

@RunWith(RobolectricTestRunner.class)
public class SymbolsTest {

  private ActivityController<MainActivity> controller;
  private MainActivity activity;

  @Rule public final HostDevice device = new HostDevice();


  /**
   * Up to 60 rounds of idle(100) and a 50 ms sleep, then the condition is asserted.
   */
  private void waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
      idle(100);
      Thread.sleep(50);
    }
    assertTrue(done.getAsBoolean());
  }

  private Fragment page() {
    List<Fragment> pages = activity.getSupportFragmentManager().findFragmentById(R.id.content)
        .getChildFragmentManager().getFragments();
    return pages.get(pages.size() - 1);
  }

  private static TerminalInstance terminal() {
    return TerminalInstance.create(RuntimeEnvironment.getApplication(), null);
  }

  /** Connects account 1001 as the login screen does, then opens the quotes page. */
  private void openQuotes() throws InterruptedException {
    List<ServerRecord> servers = new ArrayList<>();
    terminal().serversGet(servers);
    MQString login = new MQString();
    login.addString("1001");
    terminal().accountsAdd(servers.get(0).hash, login, 1001, "secret1");
    terminal().connectWithPassword(1001, "secret1", true);
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    // Waits for both the connection and the quotes page before going on.
    waitFor(() -> terminal().networkConnectionState() == 3 && page() instanceof SelectedFragment);
    idle(1000);
  }

  /** Quotes toolbar "Add" → the symbol folders page, loaded. */
  private ExpandableListView openFolders() throws InterruptedException {
    activity.findViewById(R.id.menu_symbols).performClick();
    idle(500);
    assertTrue(page() instanceof SymbolsFoldersFragment);
    ExpandableListView list = activity.findViewById(R.id.list_view);
    // Loaded means at least one folder and the search progress not visible.
    waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0
        && activity.findViewById(R.id.search_progress).getVisibility() != View.VISIBLE);
    return list;
  }

  /** Taps the visible row showing the text (a folder or a symbol). */
  private void tapRow(ExpandableListView list, String text) {
    // A 4000 px tall layout makes many rows real child views; only laid-out children are searched.
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 4000);
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      // Folder rows carry R.id.group and symbol rows R.id.symbol_name, so the label is read from
      // whichever the row has.
      TextView label = row.findViewById(row.findViewById(R.id.group) != null ? R.id.group : R.id.symbol_name);
      if (text.equals(label.getText().toString())) {
        // The adapter position is the first visible position plus the child index.
        int position = list.getFirstVisiblePosition() + i;
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle(500);
        return;
      }
    }
    throw new AssertionError("no row " + text);
  }

  private List<String> rows(ExpandableListView list) {
    List<String> names = new ArrayList<>();
    // Each group name is followed by its children's names, read from the adapter, so collapsed
    // groups add children too.
    for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
      names.add(((SymbolsGroup) list.getExpandableListAdapter().getGroup(g)).name);
      for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
        names.add(list.getExpandableListAdapter().getChild(g, c).toString());
      }
    }
    return names;
  }

  private List<String> quotes() {
    ListView list = activity.findViewById(R.id.selected_list);
    List<String> names = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      names.add(((SelectedRecord) list.getAdapter().getItem(i)).symbol);
    }
    return names;
  }

  @Test
  public void addsASymbolFromAFolderToTheQuotes() throws Exception {
    openQuotes();
    ExpandableListView list = openFolders();
    // Tapping the folder lists its symbols; tapping a symbol adds it to the quotes and drops it
    // from the folder.
    tapRow(list, "Metals");
    assertTrue(rows(list).contains("XAGUSD"));

    tapRow(list, "XAGUSD");
    assertFalse(rows(list).contains("XAGUSD"));
    activity.getOnBackPressedDispatcher().onBackPressed();
    idle(1000);

    assertTrue(page() instanceof SelectedFragment);
    assertTrue(quotes().contains("XAGUSD"));
  }

  @Test
  public void searchListsTheMatchesByFolderAndShowsTheEmptyStateWithoutOne() throws Exception {
    openQuotes();
    ExpandableListView list = openFolders();
    SearchView search = activity.findViewById(R.id.search_view);
    View empty = activity.findViewById(R.id.empty_content_mark);

    // setQuery without submit; "GER" must leave one folder with one match, and the empty mark
    // hidden.
    search.setQuery("GER", false);
    waitFor(() -> rows(list).size() == 2);
    assertEquals(List.of("Indices", "GER40"), rows(list));
    assertEquals(View.GONE, empty.getVisibility());

    // With no match the list is hidden and the empty mark shown.
    search.setQuery("ZZZ", false);
    waitFor(() -> rows(list).isEmpty());
    assertEquals(View.VISIBLE, empty.getVisibility());
    assertEquals(View.GONE, list.getVisibility());
  }

  @Test
  public void aSymbolAlreadyInQuotesStaysListedAndAddIsRefusedOnceAllAreIn() throws Exception {
    openQuotes();
    // Three symbols are added through the terminal first; addSelected must accept each.
    for (String name : new String[] {"EURGBP", "US30", "GER40"}) {
      assertTrue(terminal().addSelected(name));
    }
    ExpandableListView list = openFolders();
    tapRow(list, "Metals");

    // A symbol already in the quotes stays listed after the tap, unlike XAGUSD in the test above.
    tapRow(list, "XAUUSD");
    assertTrue(rows(list).contains("XAUUSD"));
    tapRow(list, "XAGUSD");
    activity.getOnBackPressedDispatcher().onBackPressed();
    idle(1000);

    // After XAGUSD the test expects 11 quotes, with canAddSymbols false, no click listener on
    // "Add", and a click that leaves the quotes page open.
    assertEquals(11, quotes().size());
    assertFalse(terminal().canAddSymbols());
    assertFalse(activity.findViewById(R.id.menu_symbols).hasOnClickListeners());
    activity.findViewById(R.id.menu_symbols).performClick();
    idle(500);
    assertTrue(page() instanceof SelectedFragment);
  }

  @Test
  public void systemSearchOpensTheResultsPageAndATapAddsTheSymbol() throws Exception {
    openQuotes();
    openFolders();
    // The query has spaces around it and is lower case, yet it must find exactly one symbol.
    controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, " us30 "));
    idle(500);
    assertTrue(page() instanceof SymbolsFragment);
    ListView results = activity.findViewById(R.id.symbols_list);
    waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);

    // Tapping the result adds it to the quotes and removes it from the results.
    results.performItemClick(null, 0, 0);
    idle(500);

    assertEquals(0, results.getAdapter().getCount());
    assertTrue(quotesOfTerminal().contains("US30"));
  }

  private static List<String> quotesOfTerminal() {
    // selectedGet fills the list in place from the terminal, not from the page.
    List<SelectedRecord> records = new ArrayList<>();
    terminal().selectedGet(records);
    List<String> names = new ArrayList<>();
    for (SelectedRecord record : records) {
      names.add(record.symbol);
    }
    return names;
  }
}
