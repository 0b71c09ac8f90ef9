/*
 * Wide info panel that lists a history summary of profit, credit, deposit and withdrawal, each
 * value formatted with the record's digits.
 */
package net.syronix.metatrader4.ui.history;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.types.HistoryInfoRecord;
import net.syronix.metatrader4.ui.widgets.InfoViewWide;

import unnamed.ClipboardUtils;

/**
 * Info view for history items
 */
public class HistoryInfoViewWide extends InfoViewWide {

    public HistoryInfoViewWide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Items are cleared first, so repeated calls replace the rows rather than add to them; when
     * the context, resources or info is missing, the view is left empty. The third formatPrice
     * argument is 0 for all four rows.
     */
    public void setInfo(HistoryInfoRecord info) {
        super.clearItems();
        Context context = getContext();
        if (context == null)
            return;
        Resources resources = context.getResources();
        if (resources == null || info == null)
            return;
        addItem(resources.getString(R.string.profit),
                ClipboardUtils.formatPrice(info.profit, info.digits, 0));
        addItem(resources.getString(R.string.credit),
                ClipboardUtils.formatPrice(info.credit, info.digits, 0));
        addItem(resources.getString(R.string.deposit),
                ClipboardUtils.formatPrice(info.deposit, info.digits, 0));
        addItem(resources.getString(R.string.withdrawal),
                ClipboardUtils.formatPrice(info.withdrawal, info.digits, 0));
        invalidate();
    }

    public HistoryInfoViewWide(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
