/*
 * Shows a trade history summary from the terminal. The constructor inflates the layout and reads
 * the up and down colors once, and bindHistory fills a reused HistoryInfoRecord and writes it to
 * the views. Profit, credit, deposit and withdrawal rows are hidden when their amount is exactly
 * zero, while balance is always written. Every amount is formatted with the record's digits value.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalTrade;
import net.syronix.metatrader4.types.HistoryInfoRecord;

public class HistoryPeriodView extends FrameLayout {
	private HistoryInfoRecord historyInfo;
	private int colorUp;
	private int colorDown;

	public HistoryPeriodView(Context context) {
		super(context);
		// Allocated once and filled in place by tradeHistoryInfo on each bind.
		historyInfo = new HistoryInfoRecord();
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.control_history_period_info, this);
		Resources res = getResources();
		colorUp = res.getColor(R.color.color_direction_up);
		colorDown = res.getColor(R.color.color_direction_down);
	}

	public boolean bindHistory() {
		TerminalTrade trade = TerminalInstance.getInstance();
		// Returns false before touching any view, so the views keep what the previous successful
		// bind wrote.
		if (trade == null || !trade.tradeHistoryInfo(historyInfo)) {
			return false;
		}

		View profitLine = findViewById(R.id.profit_line);
		// Exact comparison: only 0.0 (or -0.0) hides the row, so an amount like 0.001 still shows.
		if (historyInfo.profit != 0.0) {
			TextView profitView = (TextView) findViewById(R.id.profit);
			if (profitView != null) {
				// Field f is passed with each amount to ClipboardUtils.format.
				profitView.setText(ClipboardUtils.formatPrice(historyInfo.profit, historyInfo.digits));
				// Only losses get the down color; positive profits get the up color, and zero
				// never reaches here.
				if (historyInfo.profit < 0.0)
					profitView.setTextColor(colorDown);
				else
					profitView.setTextColor(colorUp);
			}
			profitLine.setVisibility(View.VISIBLE);
		} else {
			profitLine.setVisibility(View.GONE);
		}

		View creditLine = findViewById(R.id.credit_line);
		// Credit, deposit and withdrawal follow the profit pattern but leave their text color
		// unchanged.
		if (historyInfo.credit != 0.0) {
			TextView creditView = (TextView) findViewById(R.id.credit);
			if (creditView != null) {
				creditView.setText(ClipboardUtils.formatPrice(historyInfo.credit, historyInfo.digits));
			}
			creditLine.setVisibility(View.VISIBLE);
		} else {
			creditLine.setVisibility(View.GONE);
		}

		View depositLine = findViewById(R.id.deposit_line);
		if (historyInfo.deposit != 0.0) {
			TextView depositView = (TextView) findViewById(R.id.deposit);
			if (depositView != null) {
				depositView.setText(ClipboardUtils.formatPrice(historyInfo.deposit, historyInfo.digits));
			}
			depositLine.setVisibility(View.VISIBLE);
		} else {
			depositLine.setVisibility(View.GONE);
		}

		View withdrawalLine = findViewById(R.id.withdrawal_line);
		if (historyInfo.withdrawal != 0.0) {
			TextView withdrawalView = (TextView) findViewById(R.id.withdrawal);
			if (withdrawalView != null) {
				withdrawalView.setText(ClipboardUtils.formatPrice(historyInfo.withdrawal, historyInfo.digits));
			}
			withdrawalLine.setVisibility(View.VISIBLE);
		} else {
			withdrawalLine.setVisibility(View.GONE);
		}

		// Balance has no zero check and no row to hide.
		TextView balanceView = (TextView) findViewById(R.id.balance);
		if (balanceView != null){
			balanceView.setText(ClipboardUtils.formatPrice(historyInfo.balance, historyInfo.digits));
		}
		return true;
	}
}
