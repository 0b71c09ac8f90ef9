package unnamed;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Provider of a set whose pending providers are resolved on the first get().
 * Providers added after that are resolved immediately.
 */

class LazySet<T> implements Provider2<Set<T>> {
    /**
     * Stays null until the first get(). After that pending is null, so add() must test resolved
     * first.
     */
    private volatile Set<T> resolved = null;
    private volatile Set<Provider2<T>> pending = Collections.newSetFromMap(new ConcurrentHashMap<Provider2<T>, Boolean>());

    LazySet(Collection<Provider2<T>> providers) {
        pending.addAll(providers);
    }

    static LazySet<?> create(Collection<Provider2<?>> providers) {
        return new LazySet<>((Set) providers);
    }

    private synchronized void drain() {
        for (Provider2<T> provider : pending) {
            resolved.add(provider.get());
        }

        // Clearing pending marks the switch; later add() calls resolve at once into resolved.
        pending = null;
    }

    synchronized void add(Provider2<T> toAdd) {
        if (resolved == null) {
            pending.add(toAdd);
        } else {
            resolved.add(toAdd.get());
        }
    }

    @Override
    public Set<T> get() {
        // Only sync if really not already resolved
        if (resolved == null) {
            synchronized (this) {
                // Check again - may be another thread
                if (resolved == null) {
                    // A concurrent set, because add() may write to it while callers read the
                    // returned view.
                    resolved = Collections.newSetFromMap(new ConcurrentHashMap<T, Boolean>());
                    drain();
                }
            }
        }

        // Read-only view over the live set; it still shows providers added later.
        return Collections.unmodifiableSet(resolved);
    }
}
