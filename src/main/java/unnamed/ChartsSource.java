package unnamed;

import android.os.Bundle;

import androidx.navigation.NavOptions;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;

/**
 * Opens the new order screen (nav_order, action 0) for a symbol, and guards the trade actions:
 * they are blocked while the terminal does not allow trading. The last symbol asked for is kept
 * until reset, the next connection, so an order asked for without a symbol uses it.
 */
public class ChartsSource {
    private final PageController navigator;
    /**
     * Null until a symbol is first given and again after reset.
     */
    private String symbol;

    public ChartsSource(PageController navigator) {
        this.navigator = navigator;
    }

    public boolean isBlocked() {
        TerminalInstance terminal = TerminalInstance.getInstance();
        // With no terminal instance, trading counts as blocked.
        return terminal == null || !terminal.tradeAllowed();
    }

    public void newOrder(String orderSymbol) {
        // A null argument reuses the remembered symbol.
        if (orderSymbol != null) {
            symbol = orderSymbol;
        }
        // When blocked or without a symbol, nothing opens, but a newly given symbol is still
        // remembered for the next call.
        if (symbol == null || isBlocked()) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("symbol", symbol);
        args.putInt("action", 0);
        // An order screen already open is replaced, not stacked.
        NavOptions options = new NavOptions.Builder()
                .setPopUpTo(R.id.nav_order, true)
                .build();
        navigator.requestPage(R.id.content, R.id.nav_order, args, options);
    }

    public void reset() {
        symbol = null;
    }
}
