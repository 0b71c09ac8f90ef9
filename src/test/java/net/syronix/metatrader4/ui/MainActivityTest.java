package net.syronix.metatrader4.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader4.HostDevice;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.SelectedRecord;
import net.syronix.metatrader4.types.ServerRecord;
import net.syronix.metatrader4.ui.selected.SelectedFragment;
import net.syronix.metatrader4.ui.trade.TradeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Rule public final HostDevice device = new HostDevice();

  private static MainActivity start() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  private static Fragment page(MainActivity activity) {
    Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.content);
    List<Fragment> pages = host.getChildFragmentManager().getFragments();
    return pages.get(pages.size() - 1);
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
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

    ListView list = activity.findViewById(R.id.selected_list);
    int count = list.getAdapter().getCount();
    assertTrue(count >= 3);
    double[] bids = new double[count];
    for (int i = 0; i < count; i++) {
      SelectedRecord record = (SelectedRecord) list.getAdapter().getItem(i);
      assertTrue(record.getBid() > 0 && record.getAsk() >= record.getBid());
      bids[i] = record.getBid();
    }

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

    assertTrue(page(activity) instanceof TradeFragment);
    assertTrue(activity.findViewById(R.id.bottom_bar_trade).isSelected());
    assertFalse(activity.findViewById(R.id.bottom_bar_quotes).isSelected());
  }
}
