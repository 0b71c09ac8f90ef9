package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a long-press menu shown in an AlertDialog list, each with its command id; a
 * disabled item is shown greyed and can't be chosen. getCommand maps the chosen row back to the
 * id, since rows are added conditionally.
 */
public class ContextMenuBuilder extends BaseAdapter {
    private static final class Item {
        final String title;
        final int command;
        final boolean enabled;

        Item(String title, int command, boolean enabled) {
            this.title = title;
            this.command = command;
            this.enabled = enabled;
        }
    }

    private final Context context;
    private final List<Item> items = new ArrayList<>();

    public ContextMenuBuilder(Context context) {
        this.context = context;
    }

    public void addItem(String title, int command) {
        addItem(title, command, true);
    }

    public void addItem(String title, int command, boolean enabled) {
        // Rows appear in the order they are added, and a row's position indexes this list.
        items.add(new Item(title, command, enabled));
    }

    /** The command id of a row, -1 for a position outside the menu. */
    public int getCommand(int position) {
        // Positions outside the list give -1 instead of throwing, so a stale or invalid click maps
        // to no command.
        if (position < 0 || position >= items.size()) {
            return -1;
        }
        return items.get(position).command;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position).title;
    }

    @Override
    public long getItemId(int position) {
        // The command serves as the row id, so two rows with the same command share an id.
        return items.get(position).command;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row. Otherwise disabled rows could
        // still be chosen.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position).enabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused, and a new one is inflated only when there is none.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.select_dialog_item, parent, false);
        }
        Item item = items.get(position);
        TextView text = view.findViewById(android.R.id.text1);
        text.setText(item.title);
        // The text is disabled so it shows greyed, and the view so the row ignores the press.
        text.setEnabled(item.enabled);
        view.setEnabled(item.enabled);
        return view;
    }
}
