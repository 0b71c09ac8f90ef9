package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu items that do not fit in a title bar, listed in its overflow popup.
 */
public class OverflowAdapter extends BaseAdapter {
    private final Context context;
    private final List<MenuItem> items = new ArrayList<>();

    public OverflowAdapter(Context context) {
        this.context = context;
    }

    /**
     * Takes the visible items of the menu from index first on; the title bar's caller clears the
     * menu once it is shown, so the items are kept here.
     */
    public void setMenu(Menu menu, int first) {
        // Old items are cleared first, so a null menu leaves the list empty.
        items.clear();
        // A first index at or past the menu size gives an empty list.
        for (int i = first; menu != null && i < menu.size(); i++) {
            // Hidden items are skipped, so positions here need not equal menu indices.
            if (menu.getItem(i).isVisible()) {
                items.add(menu.getItem(i));
            }
        }
        notifyDataSetChanged();
    }

    private MenuItem itemAt(int position) {
        // Out-of-range positions give null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return itemAt(position);
    }

    @Override
    public long getItemId(int position) {
        final MenuItem item = itemAt(position);
        // A missing item reports id 0.
        return item == null ? 0 : item.getItemId();
    }

    @Override
    public boolean isEnabled(int position) {
        final MenuItem item = itemAt(position);
        return item != null && item.isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a TextView is reused. simple_list_item_1's root is a TextView, so the cast holds.
        final TextView view = convertView instanceof TextView ? (TextView) convertView
                : (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        final MenuItem item = itemAt(position);
        view.setText(item == null ? null : item.getTitle());
        // Disabled items are drawn disabled, and isEnabled keeps them from being clicked.
        view.setEnabled(item != null && item.isEnabled());
        return view;
    }
}
