package unnamed;

import android.content.Context;

import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.types.TradeInfoRecord;
import net.syronix.metatrader4.ui.trade.TradeInfoViewWide;

/**
 * The account summary above the phone's trade list (balance, credit, equity, and margin, free
 * margin and margin level while nonzero), read again from the terminal on each update.
 */
public class TradeInfoHeader extends TradeInfoViewWide {
    /**
     * One record is reused for every reading; tradeGetInfo fills it in place and returns whether
     * it succeeded.
     */
    private final TradeInfoRecord info = new TradeInfoRecord();

    public TradeInfoHeader(Context context) {
        super(context, null);
        // Filled at construction, so the header shows data before the first outside update call.
        update();
    }

    public void update() {
        TerminalInstance terminal = TerminalInstance.getInstance();
        // Without a terminal or a reading the panel is emptied rather than left stale.
        setInfo(terminal != null && terminal.tradeGetInfo(info) ? info : null);
    }
}
