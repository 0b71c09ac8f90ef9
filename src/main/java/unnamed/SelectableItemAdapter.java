/*
 * Single-choice list adapter: each row shows an item title with a radio button, checked only for
 * the row at selectedPosition. A row click moves the selection, then tells the listener if one is
 * set. Rows count as the same item by id and as unchanged by title.
 */
package unnamed;

import net.syronix.channels.R;

import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class SelectableItemAdapter extends SelectableListAdapter<ItemModel, SelectableItemAdapter.ItemViewHolder> {

    /**
     * Starts at 0, so the first row shows as checked before any selection is made.
     */
    private int selectedPosition;
    private Listener<ItemModel> listener;

    private void onItemClick(ItemViewHolder holder, ItemModel item, View v) {
        // The selection uses the item now at the holder's position, while the listener gets the
        // item that was bound earlier.
        setSelectedItem(getItem(holder.getAdapterPosition()));

        Listener<ItemModel> l = listener;
        if (l != null) {
            l.onSelected(item);
        }
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.selectable_item;
    }

    @Override
    protected boolean areItemsTheSame(ItemModel item1, ItemModel item2) {
        return item1 != null && item2 != null && item1.getId() == item2.getId();
    }

    @Override
    protected boolean areContentsTheSame(ItemModel item1, ItemModel item2) {
        // Two null titles count as equal under TextUtils.equals.
        return item1 != null && item2 != null && TextUtils.equals(item1.getTitle(), item2.getTitle());
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    protected void bindViewHolder(ItemViewHolder vh, final ItemModel item) {
        vh.setTitle(item.getTitle());
        vh.setChecked(selectedPosition == vh.getAdapterPosition());

        final ItemViewHolder holder = vh;
        vh.itemView.setOnClickListener(v -> onItemClick(holder, item, v));
    }

    @Override
    protected ItemViewHolder createViewHolder(View view, int viewType) {
        return new ItemViewHolder(view);
    }



    public void setOnItemSelectedListener(Listener<ItemModel> listener) {
        this.listener = listener;
    }

    /**
     * Redraws the old row, moves selectedPosition to the first row whose title matches item, then
     * redraws the new row; with titles A, B, C and position 0, selecting C refreshes rows 0 and 2.
     * With no match the position stays where it was.
     */
    public void setSelectedItem(ItemModel item) {
        notifyItemChanged(selectedPosition);
        for (int i = 0; i < getItemCount(); i++) {
            if (areContentsTheSame(getItem(i), item)) {
                selectedPosition = i;
                break;
            }
        }
        notifyItemChanged(selectedPosition);
    }



    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        RadioButton radioButton;

        public ItemViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title);
            radioButton = view.findViewById(R.id.radio);
        }

        public void setChecked(Boolean checked) {
            radioButton.setChecked(checked);
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }
    }
}
