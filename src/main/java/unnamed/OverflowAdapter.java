package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The menu items that do not fit in a title bar, listed in its overflow popup.
 */
public class OverflowAdapter extends BaseAdapter {
    private final Context context;
    private Menu menu;
    private int first;

    public OverflowAdapter(Context context) {
        this.context = context;
    }

    /** Lists the visible items of the menu from index first on. */
    public void setMenu(Menu menu, int first) {
        this.menu = menu;
        this.first = first;
        notifyDataSetChanged();
    }

    private MenuItem itemAt(int position) {
        int index = 0;
        for (int i = first; menu != null && i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            if (index++ == position) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int i = first; menu != null && i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return itemAt(position);
    }

    @Override
    public long getItemId(int position) {
        final MenuItem item = itemAt(position);
        return item == null ? 0 : item.getItemId();
    }

    @Override
    public boolean isEnabled(int position) {
        final MenuItem item = itemAt(position);
        return item != null && item.isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TextView view = convertView instanceof TextView ? (TextView) convertView
                : (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        final MenuItem item = itemAt(position);
        view.setText(item == null ? null : item.getTitle());
        view.setEnabled(item != null && item.isEnabled());
        return view;
    }
}
