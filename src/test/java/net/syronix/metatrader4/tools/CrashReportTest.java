/*
 * Follows a crash from thread death to upload. A thread dies of an uncaught exception, and the
 * app's default handler kills the process and writes one UTF-16LE dump into the crash folder on
 * external storage. The next start zips the dump and sends it to the crash-log service. That
 * service keeps one list of received logs across tests, so lookups skip entries from before the
 * current test. The second test makes the service fail, to show that the zip is kept for the
 * following start.
 */
package net.syronix.metatrader4.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Process;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.syronix.metatrader4.HostDevice;
import net.syronix.metatrader4.MT4Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import standin.web.Response;
import standin.web.UpdatesService;
import standin.web.WebServices;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

  @Rule public final HostDevice device = new HostDevice();

  private final MT4Application app = (MT4Application) RuntimeEnvironment.getApplication();
  /** Dumps the crash-log service got before this test. */
  private final int sentBefore = UpdatesService.crashLogs().size();

  /** A thread of the app dies of an exception nobody catches: the handler the app installed on start gets it. */
  private static void crash(String message) throws InterruptedException {
    Thread thread = new Thread(() -> {
      throw new IllegalStateException(message);
    }, "Crashing");
    thread.start();
    // The uncaught-exception handler runs on the dying thread before it ends, so once join returns
    // the dump has been written and the kill recorded.
    thread.join();
  }

  private File[] crashFiles() {
    File[] files = new File(Environment.getExternalStorageDirectory(),
        "Android/data/net.syronix.metatrader4/files/crash").listFiles();
    // listFiles returns null while the folder is absent, so before any crash this reads as zero
    // files.
    return files == null ? new File[0] : files;
  }

  /** The workers run on WorkManager's threads. */
  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    // Polls at most 100 times, 50 ms apart, so about 5 seconds in all; a timeout returns quietly
    // and the caller's assertions then fail.
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
      Thread.sleep(50);
    }
  }

  private UpdatesService.CrashLog uploaded(String hash) {
    List<UpdatesService.CrashLog> logs = UpdatesService.crashLogs();
    // Only logs past sentBefore count. JUnit builds a new instance per test, so that index is
    // taken afresh each time and uploads from earlier tests are never matched.
    for (UpdatesService.CrashLog log : logs.subList(sentBefore, logs.size())) {
      if (log.hash.equals(hash)) return log;
    }
    return null;
  }

  @Test
  public void crashIsWrittenThenZippedAndSentOnTheNextStart() throws Exception {
    assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);

    crash("boom");

    // Robolectric records the kill rather than ending the test JVM.
    assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    File[] files = crashFiles();
    assertEquals(1, files.length);
    String name = files[0].getName();
    // The name is the fixed prefix plus 32 uppercase hex digits; those digits are the hash the
    // upload is later matched by.
    assertTrue(name, name.matches("mt4clan\\.[0-9A-F]{32}"));
    byte[] dump = Files.readAllBytes(files[0].toPath());
    // FF FE is the UTF-16 little-endian byte order mark, so decoding starts at byte 2.
    assertEquals((byte) 0xFF, dump[0]);
    assertEquals((byte) 0xFE, dump[1]);
    String text = new String(dump, 2, dump.length - 2, StandardCharsets.UTF_16LE);
    assertTrue(text, text.startsWith("Filename    : " + name + "\r\n"));
    assertTrue(text, text.contains("Exception   : java.lang.IllegalStateException: boom at "));
    assertTrue(text, text.contains("Thread   : Crashing\r\nState    : CRASHED\r\n"));

    app.onCreate();
    String hash = name.substring("mt4clan.".length());
    waitFor(() -> uploaded(hash) != null && crashFiles().length == 0);

    UpdatesService.CrashLog log = uploaded(hash);
    assertNotNull(log);
    assertEquals("mt4clan", log.app);
    assertEquals(name + ".zip", log.fileName);
    // The upload must be a zip with exactly one entry, named like the dump and holding its bytes
    // unchanged, byte order mark included.
    try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(log.content))) {
      ZipEntry entry = zip.getNextEntry();
      assertEquals(name, entry.getName());
      assertArrayEquals(dump, zip.readAllBytes());
      assertNull(zip.getNextEntry());
    }
    assertEquals(0, crashFiles().length);
  }

  @Test
  public void repeatedCrashKeepsOneDumpAndAFailedSendKeepsTheZipForTheNextStart() throws Exception {
    crash("first");
    crash("second");
    File[] files = crashFiles();
    // Two crashes leave a single dump, and its text holds the second message.
    assertEquals(1, files.length);
    String name = files[0].getName();
    String hash = name.substring("mt4clan.".length());
    String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_16LE);
    assertTrue(text, text.contains("IllegalStateException: second at "));

    AtomicInteger refused = new AtomicInteger();
    // Every request to the update host gets a 500, but only crash-log paths are counted.
    WebServices.register(UpdatesService.HOST, request -> {
      if (request.path().contains("/crashlogs/")) { // not the install confirmation of the fresh device
        refused.incrementAndGet();
      }
      return Response.status(500, "Internal Server Error", "");
    });
    try {
      app.onCreate();
      waitFor(() -> refused.get() > 0);
    } finally {
      // Puts the normal service back even when the wait throws, since the second start below needs
      // it.
      WebServices.register(UpdatesService.HOST, new UpdatesService());
    }
    assertEquals(1, refused.get());
    // The failed send leaves the zip, not the dump, as the only file in the folder.
    assertEquals(Arrays.asList(name + ".zip"), Arrays.asList(Arrays.stream(crashFiles()).map(File::getName).toArray()));
    assertNull(uploaded(hash));

    app.onCreate();
    waitFor(() -> uploaded(hash) != null && crashFiles().length == 0);
    assertEquals(name + ".zip", uploaded(hash).fileName);
    assertEquals(0, crashFiles().length);
  }
}
