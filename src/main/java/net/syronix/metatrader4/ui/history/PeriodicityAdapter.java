/*
 * Lists the five history periods and keeps the current choice in Settings under History.Period,
 * defaulting to 1. The custom range is stored separately, in seconds, under History.Custom.From
 * and History.Custom.To. Each setter writes Settings and then calls notifyDataSetChanged, so the
 * menu redraws its check mark and custom range label. Positions, titles and icons share one index.
 */
package net.syronix.metatrader4.ui.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.tools.Settings;

import unnamed.ClipboardUtils;

/**
 * The history period menu: all history, today, last week, last month, or a custom range (4). The
 * chosen period and the custom range are kept in Settings; the current one is marked.
 */
public class PeriodicityAdapter extends BaseAdapter {
    static final int PERIOD_CUSTOM = 4;

    private static final int[] TITLES = {R.string.all_history, R.string.today, R.string.last_week,
            R.string.last_month, R.string.custom_period};
    private static final int[] ICONS = {R.drawable.ic_menu_period_all, R.drawable.ic_menu_period_day,
            R.drawable.ic_menu_period_week, R.drawable.ic_menu_period_month, R.drawable.ic_menu_period_custom};

    private final Context context;

    public PeriodicityAdapter(Context context) {
        this.context = context;
    }

    public int getPeriodicity() {
        final int period = Settings.getInt("History.Period", 1);
        // Missing or out-of-range stored values fall back to 1, so a stored 7 reads as the today
        // entry; the result always indexes TITLES and ICONS safely.
        return period >= 0 && period < TITLES.length ? period : 1;
    }

    public void setPeriodicity(int period) {
        // Values outside 0 to 4 are ignored, with nothing written.
        if (period >= 0 && period < TITLES.length) {
            Settings.putInt("History.Period", period);
            notifyDataSetChanged();
        }
    }

    /** Start of the custom range, in seconds. */
    public long getFrom() {
        return Settings.getLong("History.Custom.From", 0);
    }

    /** End of the custom range, in seconds. */
    public long getTo() {
        // Defaults to the current time when no end was stored, while the start defaults to 0.
        return Settings.getLong("History.Custom.To", System.currentTimeMillis() / 1000);
    }

    /**
     * Stores only the range; the chosen period changes only through setPeriodicity.
     */
    public void setCustomPeriod(long from, long to) {
        Settings.putLong("History.Custom.From", from);
        Settings.putLong("History.Custom.To", to);
        notifyDataSetChanged();
    }

    /** The menu icon of the current period. */
    public int getIconRes() {
        return ICONS[getPeriodicity()];
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is its position, which is also the period value.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        final TextView text = view.findViewById(android.R.id.text1);
        String title = context.getString(TITLES[position]);
        // The custom row shows its stored range only while custom is the chosen period.
        if (position == PERIOD_CUSTOM && getPeriodicity() == PERIOD_CUSTOM) {
            title += ": " + ClipboardUtils.formatDate(getFrom()) + " - " + ClipboardUtils.formatDate(getTo());
        }
        if (position == getPeriodicity()) {
            title += " \u2713";
        }
        text.setText(title);
        return view;
    }
}
