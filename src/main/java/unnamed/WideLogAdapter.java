/*
 * Turns the journal's text into rows of three cells: setText splits it into lines and each line
 * into at most three tab-separated fields, and getView shows a row as three weighted text columns,
 * building the row once and reusing it afterwards.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The journal on wide screens: one row per log line, split into its time, source and message
 * columns (the journal writes them separated by tabs).
 */
public class WideLogAdapter extends BaseAdapter {
    private final Context context;
    private final List<String[]> rows = new ArrayList<>();

    public WideLogAdapter(Context context) {
        this.context = context;
    }

    /** Replaces the rows with the lines of the given log text; null shows nothing. */
    public void setText(String log) {
        rows.clear();
        if (log != null) {
            // Accepts both \n and \r\n line ends; blank lines are dropped.
            for (String line : log.split("\r?\n")) {
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                // The limit of 3 keeps later tabs inside the message: "10:00\tCore\ta\tb" gives
                // the message "a\tb".
                String[] parts = line.split("\t", 3);
                String[] row = new String[3];
                if (parts.length == 3) {
                    System.arraycopy(parts, 0, row, 0, 3);
                } else {
                    row[0] = "";
                    row[1] = "";
                    row[2] = line;
                }
                rows.add(row);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        // Only a row this adapter built, known by its three children, is reused; any other view is
        // replaced.
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == 3) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            int pad = (int) DisplayUtils.dpToPx(4, context.getResources());
            row.setPadding(pad * 2, pad, pad * 2, pad);
            // Width 0 lets the weights alone share the row, 2:2:6, so the message takes six tenths
            // of it.
            float[] weights = {2f, 2f, 6f};
            for (float weight : weights) {
                TextView column = new TextView(context);
                column.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                column.setPadding(0, 0, pad * 2, 0);
                row.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
            }
        }
        String[] item = rows.get(position);
        // Every row array holds exactly three strings, so the loop matches the three columns.
        for (int i = 0; i < 3; i++) {
            ((TextView) row.getChildAt(i)).setText(item[i]);
        }
        return row;
    }
}
