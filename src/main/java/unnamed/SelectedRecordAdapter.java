/*
 * Adapter that lists the symbols of the terminal's selected records for a spinner-style widget.
 * reload refills its single list from the current terminal instance and notifies observers. Item
 * ids are the records' symbol ids, and the collapsed view and the drop-down rows use different
 * layouts.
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
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalSelected;
import net.syronix.metatrader4.types.SelectedRecord;

public class SelectedRecordAdapter extends BaseAdapter {
    protected final Context context;
    private List<SelectedRecord> records = new ArrayList<>();
    private boolean autoRefresh = true;

    public SelectedRecordAdapter(Context context) {
        this.context = context;
    }

    /**
     * Must pass ThreadChecker's check first; the same list is cleared and refilled in place.
     */
    public void reload() {
        ThreadChecker.check();
        records.clear();
        final TerminalSelected terminal = TerminalInstance.getInstance();
        // With no terminal the list stays empty, and observers are still notified so bound views
        // clear.
        if (terminal == null) {
            notifyDataSetChanged();
            return;
        }
        // records is handed to the terminal to be filled.
        terminal.selectedGet(records);
        notifyDataSetChanged();
    }

    public int getCount() {
        return records.size();
    }

    public Object getItem(int position) {
        // A position past the end returns null instead of throwing.
        if (position >= records.size()) {
            return null;
        }
        return records.get(position);
    }

    public long getItemId(int position) {
        if (position >= records.size()) {
            // -1 is the id for a position past the end.
            return -1;
        }
        return records.get(position).symbolId;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Drop-down rows use the platform's simple spinner drop-down layout and its text1
            // view.
            convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        TextView tvText = convertView.findViewById(android.R.id.text1);
        // A layout without the text view leaves the row unchanged.
        if(tvText != null) {
            tvText.setText(records.get(position).symbol);
        }
        return convertView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The collapsed view uses the app's record_text layout and shows the symbol in
            // R.id.content.
            convertView = inflater.inflate(R.layout.record_text, parent, false);
        }

        SelectedRecord record = (SelectedRecord) getItem(position);
        TextView tvText = convertView.findViewById(R.id.content);
        if(tvText != null) {
            tvText.setText(record.symbol);
        }

        return convertView;
    }
}
