/*
 * Process-wide set of RegisteredListener objects. The single instance is created lazily with
 * double-checked locking on a volatile field, so concurrent first calls all get the same instance.
 * getListeners locks on the set only while wrapping it in an unmodifiable view.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Provides access to the registered {@link RegisteredListener} instances.
 */
public class ListenerRegistry {

  /** Singleton instance. */
  private static volatile ListenerRegistry instance;

  private final Set<RegisteredListener> listeners = new HashSet<>();

  ListenerRegistry() {
  }

  public static ListenerRegistry getInstance() {
    ListenerRegistry local = instance;
    if (local == null) {
      synchronized (ListenerRegistry.class) {
        local = instance;
        if (local == null) {
          instance = local = new ListenerRegistry();
        }
      }
    }
    return local;
  }

  Set<RegisteredListener> getListeners() {
    synchronized (listeners) {
      return Collections.unmodifiableSet(listeners);
    }
  }
}
