/*
 * Lists nine fixed chart periods, each held as a number of minutes. parsePeriod turns codes such
 * as "H4" into the same minute values. getCount, getItem and getItemId all index the minute table.
 * getView turns a minute value into a label through ClipboardUtils.appendPeriod and shows it in a
 * RobotoTextView with fixed size, typeface, colour, padding and centring.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import net.syronix.common.ui.RobotoTextView;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.tools.Journal;

public class PeriodAdapter extends BaseAdapter {
    /**
     * The values run from 1 minute to 43200; for example, 1440 is one day and 10080 is seven days.
     * They match the values returned by parsePeriod.
     */
    public static final int[] PERIOD_MINUTES = {
        1, 5, 15, 30, 60, 240, 1440, 10080, 43200
    };

    private final Context context;

    private boolean enabled = true;

    public PeriodAdapter(Context context) {
        this.context = context;
    }

    /**
     * Matching ignores case through toUpperCase. For example, "h4" gives 240, while "H2" or null
     * gives 0.
     */
    public static int parsePeriod(String period) {
        if (period == null) return 0;
        switch (period.toUpperCase()) {
            case "M1": return 1;
            case "M5": return 5;
            case "M15": return 15;
            case "M30": return 30;
            case "H1": return 60;
            case "H4": return 240;
            case "D1": return 1440;
            case "W1": return 10080;
            case "MN": return 43200;
            default: return 0;
        }
    }

    @Override
    public int getCount() {
        return PERIOD_MINUTES.length;
    }

    @Override
    public Object getItem(int position) {
        // Item and id are both the minute value; for example, position 5 gives 240.
        return PERIOD_MINUTES[position];
    }

    @Override
    public long getItemId(int position) {
        return PERIOD_MINUTES[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String period = "";
        try {
            StringBuilder builder = new StringBuilder();
            ClipboardUtils.appendPeriod(builder, PERIOD_MINUTES[position]);
            period = builder.toString();
        } catch (ArrayIndexOutOfBoundsException ignored) {
            Journal.add("Charts", "set period filed[" + position + "]");
            return convertView;
        }

        // Reuses the given view only if it is a RobotoTextView; otherwise a new one is created.
        if (convertView == null || !(convertView instanceof RobotoTextView)) {
            convertView = new RobotoTextView(context);
        }

        RobotoTextView textView = (RobotoTextView) convertView;
        textView.setText(period);
        // setTextSize(float) takes scaled pixels, so the label is 18 sp.
        textView.setTextSize(18);
        textView.setTypeface(TypefaceCache.getTypeface(3, context));
        textView.setTextColor(context.getResources().getColor(R.color.list_header_text));
        // Padding is in raw pixels, 15 on each side.
        textView.setPadding(15, 15, 15, 15);
        textView.setGravity(Gravity.CENTER);
        return convertView;
    }
}
