package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items: each row is inflated from getItemLayout and bound by
 * bindViewHolder, and a new list is applied as the difference found by areItemsTheSame and
 * areContentsTheSame, so only changed rows are rebound.
 */
public abstract class SelectableListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Owned by the adapter; getItems hands out this live list, so changes made through it send no
     * notifications.
     */
    private final List<T> items = new ArrayList<>();

    protected abstract int getItemLayout(int viewType);

    protected abstract boolean areItemsTheSame(T oldItem, T newItem);

    protected abstract boolean areContentsTheSame(T oldItem, T newItem);

    protected abstract void bindViewHolder(VH holder, T item);

    protected abstract VH createViewHolder(View view, int viewType);

    /**
     * Binds only what the payloads name; returning false falls back to a full bindViewHolder.
     */
    protected boolean bindItemWithPayload(VH holder, T item, List<Object> payloads) {
        // By default nothing is bound partly, so every payload update rebinds the whole row.
        return false;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayout(viewType), parent, false);
        return createViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        bindViewHolder(holder, getItem(position));
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        T item = getItem(position);
        // Empty payloads mean a full rebind was asked for.
        if (payloads.isEmpty() || !bindItemWithPayload(holder, item, payloads)) {
            bindViewHolder(holder, item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        // Out-of-range positions give null rather than throwing, so bindViewHolder may get null.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Replaces the list; rows are inserted, removed or rebound as the old and new lists differ.
     */
    public void setItems(List<T> newItems) {
        // Both lists are copied, so the diff compares fixed snapshots even if the caller's list
        // changes later.
        final List<T> oldItems = new ArrayList<>(items);
        // A null list clears the adapter, with rows reported as removed.
        final List<T> next = newItems == null ? new ArrayList<>() : new ArrayList<>(newItems);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return next.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return SelectableListAdapter.this.areItemsTheSame(oldItems.get(oldItemPosition), next.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return SelectableListAdapter.this.areContentsTheSame(oldItems.get(oldItemPosition), next.get(newItemPosition));
            }
        });
        // The items are swapped before dispatchUpdatesTo, since the notifications make the view
        // read the new list.
        items.clear();
        items.addAll(next);
        result.dispatchUpdatesTo(this);
    }

    public void clear() {
        int count = items.size();
        items.clear();
        // Counted before clearing, so the removal covers every old row; an empty list notifies
        // nothing.
        notifyItemRangeRemoved(0, count);
    }

    /**
     * Rebinds the row at position with a payload, which bindItemWithPayload may apply alone.
     */
    public void updateAt(int position, Object payload) {
        // No bounds check here; the position must lie within the current list.
        notifyItemChanged(position, payload);
    }
}
