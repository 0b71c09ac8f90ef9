/*
 * Binds picker rows. Each row shows its item's title in the item's colour, or in the row's own
 * default colours. A tap passes the item to whichever listener is set at that moment, if any. Rows
 * count as the same item by id and as changed only by colour.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.syronix.channels.R;

/**
 * The rows of an ItemPickerView; a tap on a row reports its item.
 */
public class PickerAdapter extends SelectableListAdapter<PickerItem, PickerAdapter.ViewHolder> {
    private ItemSelectionListener<PickerItem> listener;

    public void setOnItemSelectedListener(ItemSelectionListener<PickerItem> listener) {
        this.listener = listener;
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_picker_row;
    }

    @Override
    protected boolean areItemsTheSame(PickerItem oldItem, PickerItem newItem) {
        // For a PickerItem the id is its title resource.
        return oldItem.getId() == newItem.getId();
    }

    @Override
    protected boolean areContentsTheSame(PickerItem oldItem, PickerItem newItem) {
        // Equal ids mean equal titles, so the colour is the only field that can differ.
        return oldItem.getColorRes() == newItem.getColorRes();
    }

    @Override
    protected void bindViewHolder(ViewHolder holder, PickerItem item) {
        holder.titleView.setText(item.getTitleRes());
        // 0 means no colour was set.
        if (item.getColorRes() != 0) {
            holder.titleView.setTextColor(holder.itemView.getContext().getColor(item.getColorRes()));
        } else {
            // Rows are reused, so without this a row could keep an earlier item's colour.
            holder.titleView.setTextColor(holder.defaultTitleColors);
        }
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemSelected(item);
        });
    }

    @Override
    protected ViewHolder createViewHolder(View view, int viewType) {
        return new ViewHolder(view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final ColorStateList defaultTitleColors;

        ViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title);
            // Saved before any bind changes the colour, so the layout's own colours can be
            // restored.
            defaultTitleColors = titleView.getTextColors();
        }
    }
}
