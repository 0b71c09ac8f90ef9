/*
 * Checks how the app requests white-label server data. One test checks WhiteLabelsLoader's list of
 * server names after ServerList.addServers. The other follows a labels broadcast through a
 * receiver that starts LoadLabelsService, which the test runs by hand on the calling thread. A
 * forced broadcast must load the named server into the terminal's base and stamp
 * Labels.LastUpdateTime, and a plain broadcast shortly afterwards must leave that stamp unchanged.
 */
package net.syronix.metatrader4;

import static net.syronix.metatrader4.HostDevice.idle;
import static net.syronix.metatrader4.HostDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.Arrays;
import java.util.Collections;

import net.syronix.metatrader4.network.WhiteLabelsLoader;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.tools.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

import unnamed.ServerList;

@RunWith(RobolectricTestRunner.class)
public class LabelsTest {
  @Rule public final HostDevice device = new HostDevice();

  /** Sends the broadcast as the system would, then runs the service that the receiver started. */
  private void broadcast(String action) throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
    idle(100);
    // Robolectric records started services instead of running them, so the next started one is
    // taken and checked to be LoadLabelsService before it is built.
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(LoadLabelsService.class.getName(), started.getComponent().getClassName());
    IntentServiceController<LoadLabelsService> service = Robolectric.buildIntentService(LoadLabelsService.class, started).create();
    service.get().onHandleIntent(started); // as the service's worker thread does
    // The service is destroyed after its single intent.
    service.destroy();
  }

  @Test
  public void aServerWhoseNameIsPartOfASavedOneIsStillRequested() {
    TerminalInstance.create(RuntimeEnvironment.getApplication(), null);
    ServerList.addServers(Collections.singletonList("Syronix-Demo2"));
    // getServerNames returns a comma-joined string. Splitting it and comparing whole items checks
    // that the shorter name is listed on its own, not just found as a substring of the added one.
    assertTrue(Arrays.asList(WhiteLabelsLoader.getServerNames().split(",")).contains("Syronix-Demo"));
  }

  @Test
  public void forcedLabelsBroadcastBringsTheNamedServersAndAPlainOneTheSameDayDoesNothing() throws Exception {
    TerminalInstance terminal = TerminalInstance.create(RuntimeEnvironment.getApplication(), null);
    // a server named to the app (a link, the broker search) that the terminal's base lacks
    ServerList.addServers(Collections.singletonList("Fabrikam-Real2"));
    // A null here shows that the company name found later came from the label load.
    assertNull(terminal.serversFind("Fabrikam-Real2"));

    broadcast("net.syronix.metatrader4.intent.LABELS_FORCED");
    // The load finishes on another thread, and the update stamp rising above 0 marks it done.
    waitFor(() -> Settings.getLong("Labels.LastUpdateTime", 0) > 0);
    assertEquals("Fabrikam Brokers SA", terminal.serversFind("Fabrikam-Real2").company);
    long loaded = Settings.getLong("Labels.LastUpdateTime", 0);

    // One second later, and so still the same day, the plain broadcast must find the stamp and
    // skip the load, leaving the stamp equal to loaded.
    idle(1000);
    broadcast("net.syronix.metatrader4.intent.LABELS");
    idle(1000);
    assertEquals(loaded, Settings.getLong("Labels.LastUpdateTime", 0));
  }
}
