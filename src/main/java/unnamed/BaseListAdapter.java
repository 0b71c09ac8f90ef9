/*
 * Keeps its own copy of the paged source's list and rebuilds it whenever the source reports a
 * change, diffing the held copy against a fresh copy and dispatching the result to the
 * RecyclerView. submitData first detaches from any earlier source and lifecycle, then registers a
 * change listener and a load-state forwarder on the new source and an observer on the lifecycle.
 * Load states reach adapter-level listeners, which outlive each submission. detach undoes every
 * registration; it runs before each submission and on ON_DESTROY.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * RecyclerView adapter over a paged list. Each change of the list is applied as the difference
 * found by the item callback (with its change payloads), getItem reads an item and lets the list
 * load the next page near an end, and itemAt only peeks.
 */
public abstract class BaseListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final DiffUtil.ItemCallback<T> diffCallback;
    /**
     * Copy-on-write so a listener may add or remove listeners while a load state is being
     * dispatched; the loop iterates over the list as it was when dispatch began.
     */
    private final List<PagedItems.LoadStateListener> loadStateListeners = new CopyOnWriteArrayList<>();
    /**
     * Kept as fields so the very same objects are handed to add and to remove; a method reference
     * written out again at removal time need not be equal to the registered one.
     */
    private final Runnable changeListener = this::applySnapshot;
    private final PagedItems.LoadStateListener loadStateForwarder = this::dispatchLoadState;
    /**
     * Starts empty, so getItemCount is 0 until the first snapshot is applied.
     */
    private List<T> items = Collections.emptyList();
    private PagedItems<T> paged;
    private Lifecycle lifecycle;
    private LifecycleEventObserver lifecycleObserver;

    protected BaseListAdapter(DiffUtil.ItemCallback<T> diffCallback) {
        this.diffCallback = diffCallback;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        if (paged != null) {
            // Runs before the read and for any position, even one itemAt then answers with null.
            paged.access(position);
        }
        return itemAt(position);
    }

    public T itemAt(int position) {
        // An out-of-range position gives null rather than an exception; with 5 items, positions 5
        // and -1 both give null.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Returns the held list itself. Each change replaces the list rather than editing it, so a
     * caller's reference keeps the contents it saw.
     */
    public List<T> snapshot() {
        return items;
    }

    /**
     * Shows data from now on, until other data is submitted or lifecycle is destroyed.
     */
    public void submitData(Lifecycle lifecycle, PagedItems<T> data) {
        // Unhooks the previous source and lifecycle so they stop updating this adapter, even when
        // the new submission is then refused.
        detach();
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            // The adapter stays detached but keeps the items it already shows.
            return;
        }
        paged = data;
        this.lifecycle = lifecycle;
        // On destroy the source's listeners are removed, so a source that outlives the screen no
        // longer calls into this adapter.
        lifecycleObserver = (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                detach();
            }
        };
        lifecycle.addObserver(lifecycleObserver);
        data.addListener(changeListener);
        data.addLoadStateListener(loadStateForwarder);
        // Shows the source's current contents at once rather than waiting for its next change.
        applySnapshot();
    }

    public void addLoadStateListener(PagedItems.LoadStateListener listener) {
        loadStateListeners.add(listener);
    }

    public void removeLoadStateListener(PagedItems.LoadStateListener listener) {
        loadStateListeners.remove(listener);
    }

    /**
     * Reloads the list from the start.
     */
    public void refresh() {
        if (paged != null) {
            paged.refresh();
        }
    }

    /**
     * A second call does nothing, since both links are already null. The held items are not
     * cleared.
     */
    private void detach() {
        if (paged != null) {
            paged.removeListener(changeListener);
            paged.removeLoadStateListener(loadStateForwarder);
            paged = null;
        }
        if (lifecycle != null) {
            lifecycle.removeObserver(lifecycleObserver);
            lifecycle = null;
            lifecycleObserver = null;
        }
    }

    private void dispatchLoadState(boolean refreshing, boolean appending, boolean prepending) {
        for (PagedItems.LoadStateListener listener : loadStateListeners) {
            listener.onLoadStateChanged(refreshing, appending, prepending);
        }
    }

    private void applySnapshot() {
        // Does nothing while no source is attached.
        if (paged == null) {
            return;
        }
        final List<T> oldItems = items;
        // Copied so that later edits to the source's list cannot alter the list held as items or
        // the one being diffed.
        final List<T> newItems = new ArrayList<>(paged.snapshot());
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return diffCallback.areItemsTheSame(oldItems.get(oldItemPosition), newItems.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return diffCallback.areContentsTheSame(oldItems.get(oldItemPosition), newItems.get(newItemPosition));
            }

            @Override
            public Object getChangePayload(int oldItemPosition, int newItemPosition) {
                return diffCallback.getChangePayload(oldItems.get(oldItemPosition), newItems.get(newItemPosition));
            }
        });
        // Items are swapped before dispatch so that, while the RecyclerView handles the
        // notifications, getItemCount and itemAt already report the new list; old [A, B] and new
        // [A, C, B] dispatch one insert at 1 while the count reads 3.
        items = newItems;
        result.dispatchUpdatesTo(this);
    }
}
