package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Makes page sources and invalidates every one it made on invalidate(), so the paged list built
 * on it reloads from a new source.
 */
public class RefreshableSourceFactory<K, V> implements Supplier<PageSource<K, V>> {

    private final Supplier<PageSource<K, V>> factory;
    /**
     * Guarded by its own lock, as get may be called from any thread.
     */
    private final List<PageSource<K, V>> sources = new ArrayList<>();

    public RefreshableSourceFactory(Supplier<PageSource<K, V>> factory) {
        this.factory = factory;
    }

    @Override
    public PageSource<K, V> get() {
        PageSource<K, V> source = factory.get();
        synchronized (sources) {
            sources.add(source);
        }
        return source;
    }

    public void invalidate() {
        List<PageSource<K, V>> made;
        synchronized (sources) {
            // Copied and cleared under the lock, then invalidated outside it, so source callbacks
            // never run while the lock is held.
            made = new ArrayList<>(sources);
            // Invalidated sources are dropped; those made after this point wait for the next
            // invalidate.
            sources.clear();
        }
        for (PageSource<K, V> source : made) {
            source.invalidate();
        }
    }
}
