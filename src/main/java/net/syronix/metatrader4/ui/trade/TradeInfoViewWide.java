/*
 * Fills a wide info panel from a trade info record. Balance, credit and equity are always listed;
 * margin, free margin and margin level are listed only when non-zero.
 */
package net.syronix.metatrader4.ui.trade;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.types.TradeInfoRecord;
import net.syronix.metatrader4.ui.widgets.InfoViewWide;

import unnamed.ClipboardUtils;

/**
 * Information panel with trade account data
 */
public class TradeInfoViewWide extends InfoViewWide {

	public TradeInfoViewWide(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TradeInfoViewWide(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setInfo(TradeInfoRecord info) {
		// Old items are cleared first, so a null info or missing resources leaves the panel empty.
		super.clearItems();
		Context context = getContext();
		if (context == null)
			return;

		Resources r = context.getResources();
		if ((r == null) || (info == null)) {
			return;
		}

		addItem(r.getString(R.string.balance),
				ClipboardUtils.formatPrice(info.balance, info.digits, 0));
		addItem(r.getString(R.string.credit),
				ClipboardUtils.formatPrice(info.credit, info.digits, 0));
		addItem(r.getString(R.string.equity),
				ClipboardUtils.formatPrice(info.equity, info.digits, 0));
	 	if (info.margin != 0)
			addItem(r.getString(R.string.margin),
					ClipboardUtils.formatPrice(info.margin, info.digits, 0));
	    if (info.marginFree != 0)
			addItem(r.getString(R.string.margin_free),
					ClipboardUtils.formatPrice(info.marginFree, info.digits, 0));
	    if (info.marginLevel != 0)
			addItem(r.getString(R.string.margin_level),
					ClipboardUtils.formatPrice(info.marginLevel, 2));

		// Requests a redraw with the new items.
		invalidate();
	}
}
