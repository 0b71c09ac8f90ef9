/*
 * Supplies the rows of a sort menu: the constructor fixes the list of choices once, setSort
 * records the terminal's current mode and direction, and getView rebuilds each row's title from
 * its string resource, adding the arrow only to the row whose mode matches.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader4.R;

/**
 * The sort choices of the trade list (open time, symbol, type, profit) or of the history (close
 * time, symbol, profit), each with the terminal's sort mode number. The current mode is marked
 * with an arrow up when ascending, down when descending.
 */
public class TradeSortAdapter extends BaseAdapter {
    public static final class SortItem {
        public final int mode;
        public final int titleRes;

        SortItem(int mode, int titleRes) {
            this.mode = mode;
            this.titleRes = titleRes;
        }
    }

    private final Context context;
    private final List<SortItem> items = new ArrayList<>();
    /**
     * -1 matches no item's mode, so no row carries an arrow until setSort is first called.
     */
    private int sortMode = -1;
    private boolean ascending = true;

    public TradeSortAdapter(Context context, boolean history) {
        this.context = context;
        // Mode numbers follow each list's own order, so one number names different keys: 2 is
        // profit in the history but type in the trade list, where profit is 3.
        if (history) {
            items.add(new SortItem(0, R.string.sort_by_time));
            items.add(new SortItem(1, R.string.sort_by_symbol));
            items.add(new SortItem(2, R.string.sort_by_profit));
        } else {
            items.add(new SortItem(0, R.string.sort_by_time));
            items.add(new SortItem(1, R.string.sort_by_symbol));
            items.add(new SortItem(2, R.string.sort_by_type));
            items.add(new SortItem(3, R.string.sort_by_profit));
        }
    }

    public void setSort(int mode, boolean ascending) {
        this.sortMode = mode;
        this.ascending = ascending;
        // Redraws the visible rows so the arrow moves to the new mode or turns to the new
        // direction.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // A position outside the list yields null rather than throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is taken to be the same built-in one-line layout, so text1 is found in
        // it.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        SortItem item = items.get(position);
        TextView text = view.findViewById(android.R.id.text1);
        // The title is rebuilt from the resource on every call, so a recycled row never keeps an
        // older arrow.
        String title = context.getString(item.titleRes);
        if (item.mode == sortMode) {
            title += ascending ? " \u2191" : " \u2193";
        }
        text.setText(title);
        return view;
    }
}
