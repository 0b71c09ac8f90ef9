/*
 * Supplies fixed icon cells to a list view: one ImageView per drawable in ICONS, each 48 dp square
 * with the icon centred.
 */
package net.syronix.metatrader4.ui.charts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import net.syronix.metatrader4.R;

import unnamed.DisplayUtils;
import unnamed.IconLoader;

/**
 * The chart's side toolbar in landscape: symbol, new order, indicators, objects, crosshair, and
 * the bar, candle and line chart modes, in the order ChartsFragment's ToolbarItemListener reads
 * the positions.
 */
class ToolbarAdapter extends BaseAdapter {
    /**
     * A position is what the toolbar's listener acts on, so inserting or reordering an icon shifts
     * the meaning of every later position.
     */
    private static final int[] ICONS = {
            R.drawable.ic_change_symbol, R.drawable.ic_actionbar_new_order, R.drawable.ic_chart_indicator,
            R.drawable.ic_objects, R.drawable.ic_chart_cross, R.drawable.ic_chart_bars,
            R.drawable.ic_chart_candles, R.drawable.ic_chart_line};

    private final Context context;
    private final IconLoader icons;

    ToolbarAdapter(Context context) {
        this.context = context;
        this.icons = new IconLoader(context);
    }

    @Override
    public int getCount() {
        return ICONS.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the drawable resource id, while getItemId returns the position itself.
        return ICONS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled ImageView; size, scale type and icon are set again each time, so a
        // recycled view never keeps another position's icon.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        int size = (int) DisplayUtils.dpToPx(48, context.getResources());
        view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER);
        view.setImageDrawable(icons.getIcon(ICONS[position]));
        return view;
    }
}
