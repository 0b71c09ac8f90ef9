/*
 * Runs without the HostDevice rule. It checks that the application Robolectric starts is a loaded
 * MT4Application, registered as the static context and holding a ChatRepository as its
 * terminalService. It also checks that creating the terminal yields the shared instance with a
 * non-empty server list.
 */
package net.syronix.metatrader4;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.types.ServerRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ChatRepository;

@RunWith(RobolectricTestRunner.class)
public class MT4ApplicationTest {

  @Test
  public void startsWholeWithTheComponentInjected() {
    MT4Application app = (MT4Application) RuntimeEnvironment.getApplication();

    assertTrue(MT4Application.isLoaded());
    assertSame(app, MT4Application.getContext());
    assertTrue(app.terminalService instanceof ChatRepository);
  }

  @Test
  public void terminalComesUpWithTheServersBase() {
    TerminalInstance terminal = TerminalInstance.create(RuntimeEnvironment.getApplication(), null);

    assertNotNull(terminal);
    // create returns the same object that getInstance later gives back.
    assertSame(terminal, TerminalInstance.getInstance());
    List<ServerRecord> servers = new ArrayList<>();
    // serversGet fills the given list and reports success as a boolean.
    assertTrue(terminal.serversGet(servers));
    assertFalse(servers.isEmpty());
  }
}
