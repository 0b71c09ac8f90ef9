package unnamed;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.types.SelectedRecord;

/**
 * The symbol a new order starts on: the symbol last traded ("Trade.SymbolName") while it is still
 * tradable in the Market Watch, else the terminal's current symbol, else the first tradable
 * selected symbol. Null without a terminal or a tradable symbol.
 */
public final class NewOrderHelper {
    private NewOrderHelper() {
    }

    public static String getSymbol(TerminalInstance terminal) {
        if (terminal == null) {
            return null;
        }
        // When the setting is missing it gives null, which is never tradable.
        String last = Settings.getString("Trade.SymbolName", null);
        if (isTradable(terminal, last)) {
            return last;
        }
        String current = terminal.getCurrentSymbol();
        if (isTradable(terminal, current)) {
            return current;
        }
        List<SelectedRecord> selected = new ArrayList<>();
        // The selected list is scanned only when selectedGet reports success. Null records are
        // skipped.
        if (terminal.selectedGet(selected)) {
            for (SelectedRecord record : selected) {
                if (record != null && terminal.selectedIsTradable(record.symbolId)) {
                    return record.symbol;
                }
            }
        }
        return null;
    }

    private static boolean isTradable(TerminalInstance terminal, String symbol) {
        // Null or empty names are rejected before any MQString is built.
        if (symbol == null || symbol.isEmpty()) {
            return false;
        }
        MQString name = new MQString();
        name.addString(symbol);
        // The result is kept before release, so the MQString is freed on every path that builds
        // one.
        boolean tradable = terminal.selectedIsTradable(name);
        name.release();
        return tradable;
    }
}
