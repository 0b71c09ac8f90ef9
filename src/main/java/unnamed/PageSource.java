package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads pages of items by key. load either returns its Result or returns
 * CoroutineMarkers.suspended() and hands the Result to the callback later. Once invalidated, a
 * source is replaced by a new one and its late results are dropped.
 */
public abstract class PageSource<K, V> {

    /**
     * Copy-on-write allows callbacks to be added while invalidate is iterating.
     */
    private final List<Runnable> invalidatedCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so load threads see an invalidation made on another thread.
     */
    private volatile boolean invalid;

    /**
     * The key a replacing source starts from, given what the old one loaded.
     */
    public abstract K getInitialKey(PageState<K, V> state);

    /**
     * Returns a Result, or the suspended marker after which the callback receives the Result.
     */
    public abstract Object load(Params<K> params, LoadCallback<? super Result<K, V>> callback);

    public boolean isInvalid() {
        return invalid;
    }

    public void invalidate() {
        // Only the first invalidate runs the callbacks. Later calls return at once.
        if (invalid) {
            return;
        }
        invalid = true;
        for (Runnable callback : invalidatedCallbacks) {
            callback.run();
        }
    }

    /**
     * A callback added after invalidation never runs.
     */
    public void registerInvalidatedCallback(Runnable callback) {
        invalidatedCallbacks.add(callback);
    }

    public abstract static class Params<K> {
        private final K key;
        private final int loadSize;

        /**
         * Package-private, so only classes in this package can define kinds of load.
         */
        Params(K key, int loadSize) {
            this.key = key;
            this.loadSize = loadSize;
        }

        public K getKey() {
            return key;
        }

        public int getLoadSize() {
            return loadSize;
        }

        /** The first load of a source. */
        public static final class Refresh<K> extends Params<K> {
            /**
             * The key may be null, e.g. a stream built without an initial key.
             */
            public Refresh(K key, int loadSize) {
                super(key, loadSize);
            }
        }

        /** A load of the items after the end of the list. */
        public static final class Append<K> extends Params<K> {
            public Append(K key, int loadSize) {
                super(key, loadSize);
            }
        }

        /** A load of the items before the start of the list. */
        public static final class Prepend<K> extends Params<K> {
            public Prepend(K key, int loadSize) {
                super(key, loadSize);
            }
        }
    }

    public abstract static class Result<K, V> {

        /** A page of items; a null key means there is nothing more on that side. */
        public static final class Page<K, V> extends Result<K, V> {
            private final List<V> data;
            private final K prevKey;
            private final K nextKey;

            /**
             * Null prevKey and nextKey together mean the whole list is loaded.
             */
            public Page(List<V> data, K prevKey, K nextKey) {
                this.data = data;
                this.prevKey = prevKey;
                this.nextKey = nextKey;
            }

            public List<V> getData() {
                return data;
            }

            public K getPrevKey() {
                return prevKey;
            }

            public K getNextKey() {
                return nextKey;
            }
        }

        /** A failed load; the list stays as it is and the load may be retried. */
        public static final class Error<K, V> extends Result<K, V> {
            private final Throwable throwable;

            /**
             * Keeps the cause so the caller can show it or decide whether to retry.
             */
            public Error(Throwable throwable) {
                this.throwable = throwable;
            }

            public Throwable getThrowable() {
                return throwable;
            }
        }
    }
}
