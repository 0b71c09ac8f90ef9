/*
 * Logging helpers that prefix each tag with TRuntime. and format the message only when
 * Log.isLoggable allows the level. The parameter named format carries the tag name, and message
 * carries the format pattern.
 */
package unnamed;

import android.os.Build;
import android.util.Log;

public final class TLog {

  private static String tag(String prefix, String name) {
    String tag = prefix + name;
    // Below API 26, isLoggable rejects tags longer than 23 characters, so the tag is cut:
    // TRuntime. takes 9 of them, leaving 14 characters for the name.
    return (tag.length() > 23) ? tag.substring(0, 23) : tag;
  }

  public static void debug(String format, String message, Object arg) {
    format = buildTag(format);
    // 3, 4, 5 and 6 are the values of Log.DEBUG, Log.INFO, Log.WARN and Log.ERROR.
    if (Log.isLoggable(format, 3)) {
      Log.d(format, String.format(message, arg));
    }
  }

  public static void debugVarargs(String format, String message, Object... args) {
    format = buildTag(format);
    if (Log.isLoggable(format, 3)) {
      Log.d(format, String.format(message, args));
    }
  }

  public static void error(String format, String message, Throwable throwable) {
    format = buildTag(format);
    if (Log.isLoggable(format, 6)) {
      Log.e(format, message, throwable);
    }
  }

  private static String buildTag(String format) {
    if (Build.VERSION.SDK_INT < 26) {
      return tag("TRuntime.", format);
    }
    return "TRuntime." + format;
  }

  public static void info(String format, String message, Object arg) {
    format = buildTag(format);
    if (Log.isLoggable(format, 4)) {
      Log.i(format, String.format(message, arg));
    }
  }

  public static void warning(String format, String message, Object arg) {
    format = buildTag(format);
    if (Log.isLoggable(format, 5)) {
      Log.w(format, String.format(message, arg));
    }
  }
}
