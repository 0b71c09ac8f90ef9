/*
 * Shows MenuEntry items as item_message_menu rows; SelectableListAdapter does the list handling
 * and calls the two comparison methods to match entries and spot changed ones. Each holder sets
 * the title, the icon and any colours given, and a tap passes the entry to whatever listener is
 * set at that moment.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import net.syronix.channels.R;

/**
 * The entries of the message menu popup; a tap reports the entry.
 */
public class MessageMenuAdapter extends SelectableListAdapter<MenuEntry, MessageMenuAdapter.EntryViewHolder> {
    private ItemSelectionListener<MenuEntry> listener;

    /**
     * Returns the adapter so setting the listener can be chained; the field is read when a row is
     * tapped, so a listener set after binding still receives taps.
     */
    public MessageMenuAdapter setListener(ItemSelectionListener<MenuEntry> listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_message_menu;
    }

    @Override
    protected boolean areItemsTheSame(MenuEntry oldItem, MenuEntry newItem) {
        return oldItem.getId() == newItem.getId();
    }

    @Override
    protected boolean areContentsTheSame(MenuEntry oldItem, MenuEntry newItem) {
        // Every shown field is compared, so a new title, icon or either colour redraws a row whose
        // id stays the same.
        return oldItem.getTitleRes() == newItem.getTitleRes() && oldItem.getIconRes() == newItem.getIconRes()
                && oldItem.getIconColorRes() == newItem.getIconColorRes()
                && oldItem.getTextColorRes() == newItem.getTextColorRes();
    }

    @Override
    protected void bindViewHolder(EntryViewHolder holder, MenuEntry item) {
        if (item != null) {
            holder.bind(item);
        }
    }

    @Override
    protected EntryViewHolder createViewHolder(View view, int viewType) {
        return new EntryViewHolder(view);
    }

    public class EntryViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView titleView;

        public EntryViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.menu_item_icon);
            titleView = itemView.findViewById(R.id.menu_item_title);
        }

        void bind(MenuEntry item) {
            titleView.setText(item.getTitleRes());
            // A colour id of 0 means none given, and the view's current text colour or tint is
            // left as it is.
            if (item.getTextColorRes() != 0) {
                titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), item.getTextColorRes()));
            }
            iconView.setImageResource(item.getIconRes());
            if (item.getIconColorRes() != 0) {
                iconView.setImageTintList(ColorStateList.valueOf(
                        ContextCompat.getColor(itemView.getContext(), item.getIconColorRes())));
            }
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemSelected(item);
                }
            });
        }
    }
}
