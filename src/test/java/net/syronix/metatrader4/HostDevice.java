package net.syronix.metatrader4;

import android.os.Environment;

import org.junit.rules.TemporaryFolder;
import net.syronix.metatrader4.shadows.ShadowTerminalNative;
import net.syronix.metatrader4.terminal.TerminalInstance;

import org.robolectric.shadows.ShadowEnvironment;
import unnamed.CrashPaths;
import unnamed.DemoAccountRegistrar;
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
  @Override
  protected void before() throws Throwable {
    super.before();
    ShadowEnvironment.setExternalStorageDirectory(newFolder("sdcard").toPath());
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    ShadowTerminalNative.reset();
    ReflectionHelpers.setStaticField(TerminalInstance.class, "instance", null);
    ReflectionHelpers.setStaticField(DemoAccountRegistrar.class, "instance", null);
    ReflectionHelpers.setStaticField(CrashPaths.class, "filesDirCache", null);
    ReflectionHelpers.setStaticField(RatePrefs.class, "closedThisSession", false);
    WebServices.install();
  }
}
