/*
 * Checks how the main screen handles view links that arrive while it is already running. open()
 * prepares a terminal with account 1001 stored but not connected, starts the activity, and only
 * then delivers the link as a new intent. Each test waits for the page the link leads to and then
 * reads the terminal's state and the form fields.
 */
package net.syronix.metatrader4.ui;

import static net.syronix.metatrader4.HostDevice.idle;
import static net.syronix.metatrader4.HostDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.syronix.metatrader4.HostDevice;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.SelectedRecord;
import net.syronix.metatrader4.types.ServerRecord;
import net.syronix.metatrader4.ui.accounts.LoginFragment;
import net.syronix.metatrader4.ui.charts.ChartsFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
  @Rule public final HostDevice device = new HostDevice();

  private ActivityController<MainActivity> controller;
  private MainActivity activity;
  private TerminalInstance terminal;
  private List<ServerRecord> servers = new ArrayList<>();

  /**
   * The content pane's host fragment stacks its pages in its child manager, and the last fragment
   * in that list is taken as the page on top.
   */
  private Fragment page() {
    Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.content);
    List<Fragment> pages = host.getChildFragmentManager().getFragments();
    return pages.get(pages.size() - 1);
  }

  /** The app running with account 1001 added but not connected; then the link arrives. */
  private void open(String link) {
    // serversGet fills the list in place; the account goes onto its first server, so that list
    // must not be empty.
    terminal = TerminalInstance.create(RuntimeEnvironment.getApplication(), null);
    terminal.serversGet(servers);
    MQString login = new MQString();
    login.addString("1001");
    terminal.accountsAdd(servers.get(0).hash, login, 1001, "secret1");
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    idle(1000);
    // newIntent hands the link to the activity that is already set up, rather than starting a new
    // one with it.
    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    idle(1000);
  }

  /** Closes the app, so that its screens no longer answer the next test's terminal events. */
  @After
  public void close() {
    controller.pause().stop().destroy();
  }

  /**
   * Collects only the symbol names of the terminal's selected records, in their order.
   */
  private List<String> selected() {
    List<SelectedRecord> records = new ArrayList<>();
    terminal.selectedGet(records);
    List<String> names = new ArrayList<>();
    for (SelectedRecord record : records) {
      names.add(record.symbol);
    }
    return names;
  }

  @Test
  public void chartLinkConnectsTheAccountAddsTheSymbolsAndOpensTheChart() throws Exception {
    open("metatrader4://chart/XAGUSD/H4?login=1001&server=Syronix-Demo&symbols=US30,GER40");
    // Waits until the terminal reports state 3 and a chart is the top page before checking
    // anything.
    waitFor(() -> terminal.networkConnectionState() == 3 && page() instanceof ChartsFragment);
    assertEquals(1001, terminal.getConnectedAccount());
    // The path symbol and both entries of the symbols parameter must be selected; other symbols
    // may be there as well.
    assertTrue(selected().containsAll(Arrays.asList("XAGUSD", "US30", "GER40")));
    assertEquals("XAGUSD", terminal.getChartSymbol());
    // The link's H4 segment is expected to become period 240.
    assertEquals(240, terminal.getChartPeriod());
  }

  @Test
  public void linkToAServerTheTerminalLacksLoadsItsLabelsAndAsksForLogin() throws Exception {
    open("metatrader4://trade?login=5005&server=Northwind-Live");
    waitFor(() -> page() instanceof LoginFragment);
    // The link names a server the terminal did not have. Afterwards the terminal can find that
    // server, no account is connected, and the login form is filled with the link's server and
    // login.
    assertEquals(0, terminal.getConnectedAccount());
    assertNotNull(terminal.serversFind("Northwind-Live"));
    assertEquals("Northwind-Live", ((TextView) activity.findViewById(R.id.server_name)).getText().toString());
    assertEquals("5005", ((EditText) activity.findViewById(R.id.login)).getText().toString());
    idle(3000);
  }
}
