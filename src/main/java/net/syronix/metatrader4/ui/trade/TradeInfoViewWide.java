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

	/**
	 * Items are cleared first, so when the context, resources or info are missing the panel is
	 * left empty instead of showing stale values.
	 */
	public void setInfo(TradeInfoRecord info) {
		super.clearItems();
		Context context = getContext();
		if (context == null)
			return;

		Resources r = context.getResources();
		if ((r == null) || (info == null)) {
			return;
		}

		addItem(r.getString(R.string.balance),
				ClipboardUtils.formatAmount(info.b, info.a, 0));
		addItem(r.getString(R.string.credit),
				ClipboardUtils.formatAmount(info.h, info.a, 0));
		addItem(r.getString(R.string.equity),
				ClipboardUtils.formatAmount(info.g, info.a, 0));
	 	// Margin, free margin and margin level are shown only when nonzero; balance, credit and
	 	// equity are always shown.
	 	if (info.c != 0)
			addItem(r.getString(R.string.margin),
					ClipboardUtils.formatAmount(info.c, info.a, 0));
	    if (info.d != 0)
			addItem(r.getString(R.string.margin_free),
					ClipboardUtils.formatAmount(info.d, info.a, 0));
	    if (info.e != 0)
			addItem(r.getString(R.string.margin_level),
					ClipboardUtils.formatNumber(info.e, 2));

		invalidate();
	}
}
