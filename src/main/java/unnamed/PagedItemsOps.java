/*
 * Wraps a paged list in one whose items are the source's items passed through a function on an
 * executor. Each source change copies the items, maps them in the background and posts the result
 * to the main looper. A generation counter throws away results that a later change has overtaken.
 * A load state that arrives while a mapping is pending is only stored, and it is sent just after
 * the matching items are set.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Function;

/**
 * Operations on paged lists.
 */
public final class PagedItemsOps {

    private PagedItemsOps() {
    }

    /**
     * A paged list whose items are those of source passed through transform, which runs on
     * executor each time the source changes. Reads and refreshes go through to the source.
     */
    public static <T, R> PagedItems<R> transform(PagedItems<T> source, Executor executor,
                                                 Function<? super T, ? extends R> transform) {
        return new MappedItems<>(source, executor, transform);
    }

    private static final class MappedItems<T, R> extends PagedItems<R> {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final PagedItems<T> source;
        private final Executor executor;
        private final Function<? super T, ? extends R> transform;
        private final List<LoadStateListener> stateListeners = new ArrayList<>();
        /**
         * Counts source changes. Each mapping job keeps the value it started with.
         */
        private int generation;
        /**
         * The generation whose mapped items were last set. It lags generation while a mapping is
         * running.
         */
        private int published;
        /**
         * Starts true, so a listener added before any state arrives is told a refresh is under
         * way.
         */
        private boolean refreshing = true;
        private boolean appending;
        private boolean prepending;

        MappedItems(PagedItems<T> source, Executor executor, Function<? super T, ? extends R> transform) {
            super(new ArrayList<>());
            this.source = source;
            this.executor = executor;
            this.transform = transform;
            source.addListener(this::onSourceChanged);
            onSourceChanged();
            source.addLoadStateListener(this::onSourceState);
        }

        /**
         * The source's load state reaches the listeners together with the items it belongs to.
         */
        private void onSourceState(boolean refreshing, boolean appending, boolean prepending) {
            this.refreshing = refreshing;
            this.appending = appending;
            this.prepending = prepending;
            // E.g. generation 3 with published 2: the state is only stored, and the post that sets
            // job 3's items sends it, so listeners never get a state ahead of its items.
            if (published == generation) {
                dispatchState();
            }
        }

        private void dispatchState() {
            // Iterates a copy, so a listener may add or remove listeners while it is being called.
            for (LoadStateListener listener : new ArrayList<>(stateListeners)) {
                listener.onLoadStateChanged(refreshing, appending, prepending);
            }
        }

        private void onSourceChanged() {
            final int current = ++generation;
            // The copy gives the background job a fixed list, whatever the source does meanwhile.
            final List<T> items = new ArrayList<>(source.snapshot());
            executor.execute(() -> {
                List<R> mapped = new ArrayList<>(items.size());
                for (T item : items) {
                    mapped.add(transform.apply(item));
                }
                // Only the newest source change is published.
                mainHandler.post(() -> {
                    // E.g. jobs 1 and 2 both running: if job 1 lands last, generation is already 2
                    // and its items are dropped.
                    if (current == generation) {
                        published = current;
                        setItems(mapped);
                        dispatchState();
                    }
                });
            });
        }

        @Override
        public void access(int index) {
            source.access(index);
        }

        @Override
        public void refresh() {
            source.refresh();
        }

        @Override
        public void addLoadStateListener(LoadStateListener listener) {
            stateListeners.add(listener);
            // A new listener gets the latest stored state at once, even while its items are still
            // being mapped.
            listener.onLoadStateChanged(refreshing, appending, prepending);
        }

        @Override
        public void removeLoadStateListener(LoadStateListener listener) {
            stateListeners.remove(listener);
        }
    }
}
