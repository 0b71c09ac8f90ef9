/*
 * Base for a deprecated client whose four operations all throw UnsupportedOperationException
 * unless a subclass overrides them. A static, weakly held set is exposed for tracking instances.
 */
package unnamed;

import android.os.Looper;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

@Deprecated
public abstract class ApiClient {
  /**
   * Backed by a WeakHashMap, so an instance drops out of the set once nothing else references it.
   */
  private static final Set<ApiClient> instances = Collections.newSetFromMap(new WeakHashMap<>());

  /**
   * Hands back the shared set itself rather than a copy; the lock is held only while the reference
   * is read.
   */
  public static Set<ApiClient> getInstances() {
    synchronized (instances) {
      return instances;
    }
  }

  public <A extends ApiSpec.Client, T extends com.google.android.gms.common.api.internal.b<? extends ApiResult, A>> T execute(T t) {
    throw new UnsupportedOperationException();
  }

  public Looper getLooper() {
    throw new UnsupportedOperationException();
  }

  public boolean registerListener(ConnectionResultHolder listenerHolder) {
    throw new UnsupportedOperationException();
  }

  public void connect() {
    throw new UnsupportedOperationException();
  }

  @Deprecated
  public interface ClientConnectionCallbacks extends ConnectionCallbacks {}

  @Deprecated
  public interface ClientConnectionFailedListener extends ConnectionFailedListener {}
}
