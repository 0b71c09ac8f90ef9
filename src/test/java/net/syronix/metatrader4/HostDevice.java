package net.syronix.metatrader4;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.rules.TemporaryFolder;
import net.syronix.metatrader4.shadows.ShadowJournal;
import net.syronix.metatrader4.shadows.ShadowTerminalNative;
import net.syronix.metatrader4.terminal.Publisher;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.terminal.UrlSchemeHandler;

import org.robolectric.shadows.ShadowEnvironment;
import unnamed.ApiManager;
import unnamed.CrashPaths;
import unnamed.DemoAccountRegistrar;
import unnamed.LabeledServersLoader;
import unnamed.RatePrefs;
import org.robolectric.util.ReflectionHelpers;

import standin.web.WebServices;

/**
 * The device the app runs on, as after a fresh start for each test: its external storage, which the app needs to
 * start, mounted and empty; the trade-server library and the app's singletons started anew (Robolectric runs no
 * resetters of the shadows that robolectric.properties lists, and keeps the app's statics); and its network, where the app's web services
 * (hosts under .example) answer from the stand-in servers.
 */
public class HostDevice extends TemporaryFolder {
  /** Lets the main looper run for the given time. */
  public static void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** The newest window: a popup or dialog over the activity, or the activity's own. */
  public static ViewGroup topWindow() {
    List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
    // The last view WindowManagerGlobal lists is the newest window. With no window open this
    // throws IndexOutOfBoundsException.
    return (ViewGroup) windows.get(windows.size() - 1);
  }

  /** Chooses a menu item that the toolbar keeps in its overflow popup. */
  public static void chooseFromOverflow(Activity activity, int itemId) {
    activity.findViewById(R.id.actionbar_more).performClick();
    idle(500);
    // The popup's root holds a container whose first child is the list. If the popup is laid out
    // any other way, these casts throw ClassCastException.
    ListView list = (ListView) ((ViewGroup) topWindow().getChildAt(0)).getChildAt(0);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (list.getAdapter().getItemId(i) == itemId) {
        // Items are matched and clicked by their id, not their title. The view is passed as null,
        // so a listener that needs the clicked view gets nothing.
        list.performItemClick(null, i, itemId);
        idle(500);
        return;
      }
    }
    throw new AssertionError("no such menu item");
  }

  /**
   * Lets the main looper run until the stand-ins' own threads have made the condition true; fails when twenty seconds
   * pass without it (a first start in a cold JVM can take more than a few).
   */
  public static void waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 200; i++) {
      idle(100);
      if (done.getAsBoolean()) {
        return;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("the condition did not come true in time");
  }

  @Override
  protected void before() throws Throwable {
    super.before();
    // A new folder under this rule's temporary root, so every test starts with empty storage. It
    // must be set before anything reads the storage path.
    ShadowEnvironment.setExternalStorageDirectory(newFolder("sdcard").toPath());
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // The shadows are reset before the singletons below are cleared. This way no leftover native
    // state from an earlier test reaches a newly created instance.
    ShadowTerminalNative.reset();
    ShadowJournal.reset();
    ReflectionHelpers.setStaticField(TerminalInstance.class, "instance", null);
    ReflectionHelpers.setStaticField(Journal.class, "logPath", null);
    ReflectionHelpers.setStaticField(DemoAccountRegistrar.class, "instance", null);
    // the app's external files dir, as on a device: <external storage>/Android/data/<package>/files
    File files = new File(Environment.getExternalStorageDirectory(), "Android/data/net.syronix.metatrader4/files");
    files.mkdirs();
    // The cache is pointed at this test's storage, so crash files from an earlier test's folder
    // are not seen.
    ReflectionHelpers.setStaticField(CrashPaths.class, "filesDirCache", files);
    // the server logos' folder, which the app works out at its start, here before the storage is mounted
    ReflectionHelpers.setStaticField(ApiManager.class, "iconDirectory", CrashPaths.getLogoDir().toString());
    // Cleared so that logos recorded by an earlier test do not count as already loaded in this
    // test's empty folder.
    ReflectionHelpers.<Set<?>>getStaticField(ApiManager.class, "loadedIcons").clear();
    ReflectionHelpers.setStaticField(RatePrefs.class, "closedThisSession", false);
    ReflectionHelpers.setStaticField(UrlSchemeHandler.class, "pendingParams", null);
    // Set back to zero, as after a fresh start.
    ReflectionHelpers.<AtomicInteger>getStaticField(LabeledServersLoader.class, "activeCount").set(0);
    ReflectionHelpers.<Map<?, ?>>getStaticField(Publisher.class, "_sHandlers").clear();
    // Installed last, after every static above has been reset.
    WebServices.install();
  }
}
