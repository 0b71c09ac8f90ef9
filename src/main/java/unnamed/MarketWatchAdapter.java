package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader4.types.SelectedRecord;
import net.syronix.metatrader4.ui.selected.BaseSelectedView;
import net.syronix.metatrader4.ui.selected.SelectedExtView;
import net.syronix.metatrader4.ui.selected.SelectedView;

/**
 * The Market Watch rows: one view per selected symbol, drawn by SelectedExtView in the extended
 * mode (1) and SelectedView in the simple one (0). Each row view carries its SelectedRecord as its
 * tag. The mode is fixed per adapter; a closed adapter is inactive and its rows are no longer
 * refreshed.
 */
public class MarketWatchAdapter extends BaseAdapter {
    private final Context context;
    private final int viewMode;
    private final List<SelectedRecord> records = new ArrayList<>();
    /**
     * Only goes from true to false; nothing reopens a closed adapter.
     */
    private boolean active = true;

    public MarketWatchAdapter(Context context, int viewMode) {
        this.context = context;
        this.viewMode = viewMode;
    }

    public Context getContext() {
        return context;
    }

    public int getViewMode() {
        return viewMode;
    }

    public boolean isActive() {
        return active;
    }

    public void close() {
        active = false;
    }

    public void setData(List<SelectedRecord> symbols) {
        // The symbols are copied, so later changes to the caller's list do not reach the rows
        // until setData is called again.
        records.clear();
        records.addAll(symbols);
        notifyDataSetChanged();
    }

    public void copyFrom(MarketWatchAdapter other) {
        setData(other.records);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing; getItemId then reports -1.
        if (position < 0 || position >= records.size()) {
            return null;
        }
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        SelectedRecord record = (SelectedRecord) getItem(position);
        // The symbol id stays the same when the rows are reordered.
        return record == null ? -1 : record.symbolId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseSelectedView view;
        // Any BaseSelectedView is reused without checking its kind; this works because the mode is
        // fixed per adapter.
        if (convertView instanceof BaseSelectedView) {
            view = (BaseSelectedView) convertView;
        } else {
            view = viewMode == 1 ? new SelectedExtView(context) : new SelectedView(context);
            // A ListView child needs AbsListView layout params.
            view.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The row reads its record from the tag when it draws, so invalidate is needed to redraw a
        // reused view.
        view.setTag(records.get(position));
        view.invalidate();
        return view;
    }
}
