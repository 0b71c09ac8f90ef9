/*
 * Releases the holder's callback, if one is set, while holding the holder's lock, so the check and
 * the release happen together.
 */
package unnamed;

final class ReleaseRunnable
  implements Runnable
{
  final CallbackHolder host;

  ReleaseRunnable(CallbackHolder host)
  {
    this.host = host;
  }
  
  public final void run()
  {
    synchronized (CallbackHolder.getLock(host))
    {
      CallbackHolder holder = host;
      if (CallbackHolder.getCallback(holder) != null) {
        CallbackHolder.getCallback(holder).release();
      }
      return;
    }
  }
}
