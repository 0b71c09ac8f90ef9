package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One generation of a paged list: the items loaded so far from one page source. Reading near an
 * end of the items (access) loads the next page on that side; listeners hear of every change on
 * the main thread. A new generation replaces it when its source is invalidated.
 */
public class PagedItems<T> {

    /**
     * Hears whether the first load, a load at the end or a load at the start is running.
     */
    public interface LoadStateListener {
        void onLoadStateChanged(boolean refreshing, boolean appending, boolean prepending);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private final List<LoadStateListener> loadStateListeners = new CopyOnWriteArrayList<>();
    private final PageSource<Object, T> source;
    private final PageSettings settings;
    private final List<PageSource.Result.Page<Object, T>> pages = new ArrayList<>();
    private List<T> items = Collections.emptyList();
    private Object prevKey;
    private Object nextKey;
    private boolean refreshing;
    private boolean appending;
    private boolean prepending;
    private int lastAccessed = -1;

    PagedItems(PageSource<Object, T> source, PageSettings settings) {
        this.source = source;
        this.settings = settings;
    }

    /**
     * A paged list whose items are given and that loads nothing more.
     */
    protected PagedItems(List<T> items) {
        this(null, null);
        this.items = items;
    }

    public static <T> PagedItems<T> from(List<T> items) {
        return new PagedItems<>(new ArrayList<>(items));
    }

    public List<T> snapshot() {
        return items;
    }

    public int size() {
        return items.size();
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    public void addLoadStateListener(LoadStateListener listener) {
        loadStateListeners.add(listener);
        listener.onLoadStateChanged(refreshing, appending, prepending);
    }

    public void removeLoadStateListener(LoadStateListener listener) {
        loadStateListeners.remove(listener);
    }

    /**
     * Notes a read of the item at index and loads the next page on that side when the read comes
     * within the prefetch distance of an end.
     */
    public void access(int index) {
        lastAccessed = index;
        if (source == null || source.isInvalid() || refreshing) {
            return;
        }
        int distance = Math.max(1, settings.prefetchDistance);
        if (!appending && nextKey != null && index >= items.size() - distance) {
            appending = true;
            dispatchLoadState();
            load(new PageSource.Params.Append<>(nextKey, settings.pageSize));
        }
        if (!prepending && prevKey != null && index < distance) {
            prepending = true;
            dispatchLoadState();
            load(new PageSource.Params.Prepend<>(prevKey, settings.pageSize));
        }
    }

    /**
     * Invalidates the source, so a new generation loads from the start.
     */
    public void refresh() {
        if (source != null) {
            source.invalidate();
        }
    }

    PageState<Object, T> state() {
        return new PageState<>(new ArrayList<>(pages), lastAccessed >= 0 ? lastAccessed : null);
    }

    void start(Object initialKey) {
        refreshing = true;
        dispatchLoadState();
        int size = settings.initialLoadSize > 0 ? settings.initialLoadSize : settings.pageSize;
        load(new PageSource.Params.Refresh<>(initialKey, size));
    }

    protected void setItems(List<T> newItems) {
        items = newItems;
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    private void load(PageSource.Params<Object> params) {
        Object result = source.load(params, r -> mainHandler.post(() -> onLoaded(params, r)));
        if (result instanceof PageSource.Result) {
            @SuppressWarnings("unchecked")
            PageSource.Result<Object, T> page = (PageSource.Result<Object, T>) result;
            mainHandler.post(() -> onLoaded(params, page));
        }
    }

    private void onLoaded(PageSource.Params<Object> params, PageSource.Result<Object, T> result) {
        if (source.isInvalid()) {
            return;
        }
        boolean isAppend = params instanceof PageSource.Params.Append;
        boolean isPrepend = params instanceof PageSource.Params.Prepend;
        if (isAppend) {
            appending = false;
        } else if (isPrepend) {
            prepending = false;
        } else {
            refreshing = false;
        }
        if (result instanceof PageSource.Result.Page) {
            PageSource.Result.Page<Object, T> page = (PageSource.Result.Page<Object, T>) result;
            List<T> next = new ArrayList<>(items);
            List<T> data = page.getData() != null ? page.getData() : Collections.emptyList();
            if (isAppend) {
                pages.add(page);
                next.addAll(data);
                nextKey = page.getNextKey();
            } else if (isPrepend) {
                pages.add(0, page);
                next.addAll(0, data);
                prevKey = page.getPrevKey();
                if (lastAccessed >= 0) {
                    lastAccessed += data.size();
                }
            } else {
                pages.clear();
                pages.add(page);
                next = new ArrayList<>(data);
                prevKey = page.getPrevKey();
                nextKey = page.getNextKey();
            }
            setItems(next);
        }
        dispatchLoadState();
        // A read that came in while loading may already be near the new end. After a failed load
        // the next read retries it.
        if (result instanceof PageSource.Result.Page && lastAccessed >= 0) {
            access(Math.min(lastAccessed, items.size() - 1));
        }
    }

    private void dispatchLoadState() {
        for (LoadStateListener listener : loadStateListeners) {
            listener.onLoadStateChanged(refreshing, appending, prepending);
        }
    }
}
