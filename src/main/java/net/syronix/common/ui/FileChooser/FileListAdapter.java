/*
 * Adapts a list of DrawerItem entries to rows built from record_file_chooser. Each row shows the
 * entry's title and description, with its icon drawn above the icon text. The activity swaps in a
 * whole new list through setItems each time it navigates.
 */
package net.syronix.common.ui.FileChooser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.syronix.metatrader4.R;

import unnamed.DrawerItem;

public class FileListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference and must not be null, because getCount calls size() on it.
     */
    private List<DrawerItem> items;

    FileListAdapter(Context context, List<DrawerItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public DrawerItem getItem(int position) {
        // Returns null instead of throwing for out-of-range positions; FileChooserActivity relies
        // on -1 mapping to null to reset to the root.
        return (position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    public void setItems(List<DrawerItem> items) {
        this.items = items;
        // Invalidating, rather than reporting a change, makes attached list views drop their
        // current rows and rebuild from the new list.
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id refers to a different entry after setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, and a new one is inflated only when none is
        // offered.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.record_file_chooser, null);
        }

        DrawerItem item = items.get(position);
        if (item != null) {
            TextView title = (TextView) convertView.findViewById(R.id.file_name);
            TextView descr = (TextView) convertView.findViewById(R.id.description);
            TextView icon = (TextView) convertView.findViewById(R.id.icon);

            if (title != null) {
                title.setText(item.title);
            }
            if (descr != null) {
                descr.setText(item.description);
            }
            if (icon != null) {
                Drawable drawable = item.icon;
                if (drawable != null) {
                    // setCompoundDrawables does not size the drawable, so the icon only appears if
                    // its bounds were already set.
                    icon.setCompoundDrawables(null, drawable, null, null);
                }
            }
        }
        return convertView;
    }
}
