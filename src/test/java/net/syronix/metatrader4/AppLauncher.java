package net.syronix.metatrader4;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** The start command's entry: runs the app under Robolectric, its host here, outside `mvn test`. */
public final class AppLauncher {
  /**
   * Prints each failure's trace to stderr and exits with 0 on success or 1 on failure.
   */
  public static void main(String[] args) {
    Result result = JUnitCore.runClasses(LaunchRun.class);
    result.getFailures().forEach(f -> System.err.println(f.getTrace()));
    System.out.println("AppLauncher: " + (result.wasSuccessful() ? "OK" : "FAILED"));
    // Robolectric's non-daemon main thread keeps the JVM alive
    System.exit(result.wasSuccessful() ? 0 : 1);
  }
}
