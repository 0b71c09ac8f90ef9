/*
 * Schedules a Runnable either right away or after a delay given in milliseconds.
 */
package unnamed;

public interface DelayedRunner {

  void postDelayed(long delayMs, Runnable runnable);

  void post(Runnable runnable);
}
