/*
 * Binds ServerItem records to rows of the record_server layout, showing each server's name,
 * address and icon, and a divider inset on every row except the last. A tap on the row goes to
 * selectListener, and a tap on the info view goes to infoListener; clicks are ignored while the
 * matching listener is null. Rows are matched by address, and contents are never reported equal.
 */
package net.syronix.metatrader4.ui.accounts;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.syronix.metatrader4.R;

import unnamed.ApiManager;
import unnamed.DisplayUtils;
import unnamed.ItemSelectionListener;
import unnamed.SelectableListAdapter;
import unnamed.ServerItem;

public class ServerListAdapter extends SelectableListAdapter<ServerItem, ServerListAdapter.ServerViewHolder> {

    /**
     * Callback taking a server address string.
     */
    public interface ServerCallback {

        void onServerEvent(String address);
    }

    /**
     * Both listeners stay null until their setters run; onInfoClick and onSelectClick check for
     * null before forwarding.
     */
    private ItemSelectionListener<ServerItem> infoListener;
    private ItemSelectionListener<ServerItem> selectListener;

    static class ServerViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView titleView;
        ImageView iconView;
        View infoView;
        View dividerView;

        public ServerViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.server_name);
            titleView = itemView.findViewById(R.id.server_title);
            iconView = itemView.findViewById(R.id.icon);
            infoView = itemView.findViewById(R.id.info);
            dividerView = itemView.findViewById(R.id.divider);
        }
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.record_server;
    }

    @Override
    protected boolean areItemsTheSame(ServerItem oldRecord, ServerItem newRecord) {
        // Identity is the address alone, so two records with the same address but different names
        // count as the same item.
        return oldRecord.getAddress().equals(newRecord.getAddress());
    }

    @Override
    protected boolean areContentsTheSame(ServerItem oldRecord, ServerItem newRecord) {
        // Returns false for every pair, so no two records are ever reported as having equal
        // contents.
        return false;
    }

    @Override
    protected void bindViewHolder(ServerViewHolder holder, ServerItem record) {
        // Each view is null-checked, so a layout that lacks one of these ids still binds without
        // error.
        if (holder.nameView != null)
            holder.nameView.setText(record.getName());

        if (holder.titleView != null)
            holder.titleView.setText(record.getAddress());

        if (holder.iconView != null) {
            // Falls back to the bundled default drawable when no bitmap is returned for the icon
            // name.
            Bitmap icon = ApiManager.getIcon(record.getIconName(), false);
            if (icon != null) {
                holder.iconView.setImageBitmap(icon);
            } else {
                holder.iconView.setImageResource(R.drawable.ic_server_default);
            }
        }

        if (holder.dividerView != null) {
            final Resources resources = holder.dividerView.getResources();
            // The divider is always 1dp tall. Every row except the last gets a 56dp left margin;
            // with 5 items, position 4 gives 4 + 1 == 5, so the last divider keeps no margin and
            // spans the full width.
            int height = (int) DisplayUtils.dpToPx(1, resources);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            if (holder.getAdapterPosition() + 1 != getItemCount()) {
                lp.setMargins((int) DisplayUtils.dpToPx(56, resources), 0, 0, 0);
            }
            holder.dividerView.setLayoutParams(lp);
        }

        if (holder.infoView != null) {
            // The lambda captures the record bound here, so a click reports the record from the
            // most recent bind of this holder.
            holder.infoView.setOnClickListener(view -> onInfoClick(record, view));
            // The info button is hidden for this particular server name
            boolean hideInfo = record.getName().equals("MQDev-Pokemon");
            holder.infoView.setVisibility(hideInfo ? View.GONE : View.VISIBLE);
        }
        // A tap anywhere on the row selects the record; the info view has its own listener set
        // above.
        holder.itemView.setOnClickListener(view -> onSelectClick(record, view));
    }

    @Override
    protected ServerViewHolder createViewHolder(View view, int viewType) {
        return new ServerViewHolder(view);
    }

    public void setInfoListener(ItemSelectionListener<ServerItem> infoListener) {
        this.infoListener = infoListener;
    }

    public void setSelectListener(ItemSelectionListener<ServerItem> selectListener) {
        this.selectListener = selectListener;
    }

    private void onInfoClick(ServerItem item, View view) {
        if (infoListener != null)
            infoListener.onItemSelected(item);
    }

    private void onSelectClick(ServerItem item, View view) {
        if (selectListener != null)
            selectListener.onItemSelected(item);
    }

}
