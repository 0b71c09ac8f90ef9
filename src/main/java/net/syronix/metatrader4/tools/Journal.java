/*
 * Sends log messages to a native journal through one static instance. open creates that instance
 * and initializes it with the log directory; after that, the static add, debug, flush and close
 * calls pass work to native methods. Every wrapper does nothing while no instance exists, that is
 * before open or initialize and after shutdown. Each wrapper swallows UnsatisfiedLinkError, and
 * debug also turns itself off after its first one.
 */
package net.syronix.metatrader4.tools;

import android.os.Build;
import android.os.Environment;

public class Journal
{
  private static Journal instance;
  private static final Object lock = new Object();
  /**
   * Set by the first UnsatisfiedLinkError from internalDebug, so later debug calls skip both
   * formatting and the native call.
   */
  private static boolean debugDisabled = false;
  // directory of journal files, set at application start
  private static String logPath;

  private native void initialize(String dir);
  private native void internalAdd(String tag, String msg);
  private native void internalFlush();
  private native void internalClose();
  private native void internalShutdown();
  private native void internalDebug(String msg);

  public static void add(String caption, String text) {
    if (instance == null) {
      return;
    }
    try {
      instance.internalAdd(caption, text);
    }
    catch (UnsatisfiedLinkError ex) { }
  }

  /**
   * Calls with extra arguments land here and go through String.format. add(caption, text) with
   * none binds to the two-argument overload and is not formatted, so a literal % passes through
   * unchanged.
   */
  public static void add(String caption, String format, Object... args) {
    addFormatted(caption, format, args);
  }

  public static void addFormatted(String caption, String format, Object... args) {
    if (instance == null) {
      return;
    }
    try {
      instance.internalAdd(caption, String.format(format, args));
    }
    catch (UnsatisfiedLinkError ex) { }
  }

  public static void flush() {
    if (instance == null) {
      return;
    }
    try {
      instance.internalFlush();
    }
    catch (UnsatisfiedLinkError ex) { }
  }

  public static void close() {
    if (instance == null) {
      return;
    }
    try {
      instance.internalClose();
    }
    catch (UnsatisfiedLinkError ex) { }
  }

  public static void debug(String pattern, Object... args) {
    if (instance == null || debugDisabled) {
      return;
    }
    try {
      instance.internalDebug(String.format(pattern, args));
    }
    catch (UnsatisfiedLinkError ex) {
      debugDisabled = true;
      return;
    }
  }

  public static void shutdown() {
    if (instance == null) {
      return;
    }
    try {
      instance.internalShutdown();
      // The instance is dropped only after native shutdown returns; if that call fails, the
      // instance stays.
      instance = null;
    }
    catch (UnsatisfiedLinkError ex) { }
  }

  public static void setLogPath(String path) {
    logPath = path;
  }

  public static String getLogPath() {
    // Falls back to the external-storage directory when setLogPath was never called, so setLogPath
    // must run before open to take effect.
    return logPath != null ? logPath : getLogDirectory();
  }

  // native journal handle, shared with other native modules
  public static native long getPtr();

  // open journal once
  public static void initialize() {
    if (instance == null) {
      open();
    }
  }

  public static String getLogDirectory()
  {
      String journalPath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
              .append("/Android/data/net.syronix.metatrader4/files/logs").toString();
      return journalPath;
  }

  public static void open()
  {
    // Only instance creation and native initialization are locked. open replaces any existing
    // instance, while initialize() skips open when one already exists.
    synchronized(lock)
    {
      instance = new Journal();
      instance.initialize(Journal.getLogPath());
    }

    Journal.add("Startup", "MetaTrader 4 for Android");
    Journal.add("Startup", "Copyright 2001-2022, Example Software");
    Journal.add("Startup", "");

    String deviceInfo = "Device: " + Build.BRAND + " " + Build.DEVICE + " (" + Build.DISPLAY + ") " +
            Build.VERSION.RELEASE + "(" + Build.VERSION.CODENAME + ") " + Build.VERSION.SDK_INT + "SDK";

    Journal.add("Startup", deviceInfo);
    Journal.add("Startup", "Kernel: " + System.getProperty("os.version"));
  }
}
