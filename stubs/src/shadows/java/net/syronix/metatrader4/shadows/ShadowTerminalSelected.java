// Stands in for the native library libmt4: the market watch of the in-memory core, quotes updated in place.
package net.syronix.metatrader4.shadows;

import static net.syronix.metatrader4.shadows.TerminalCore.core;

import java.util.List;

import net.syronix.metatrader4.terminal.TerminalSelected;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.SelectedRecord;
import net.syronix.metatrader4.types.TradeSymbol;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TerminalSelected.class)
public class ShadowTerminalSelected extends ShadowTerminalSymbols {
    private static boolean add(TerminalCore.Symbol s) {
        synchronized (core) {
            if (s == null || core.base == null) {
                return false;
            }
            if (core.base.selected.contains(s.name)) {
                return false;
            }
            core.base.selected.add(s.name);
            core.saveTradeBase();
            TerminalCore.publish(10, 0, core.base.selected.size(), null);
            return true;
        }
    }

    @Implementation
    protected boolean selectedAdd(int symbolId) {
        return add(core.symbol(symbolId));
    }

    @Implementation
    protected boolean selectedAdd(MQString symbol) {
        return add(core.symbol(symbol == null ? null : symbol.toString()));
    }

    @Implementation
    protected boolean canAddSymbols() {
        synchronized (core) {
            return core.base != null && core.base.selected.size() < core.symbols.size();
        }
    }

    @Implementation
    protected boolean selectedCanDelete(int symbolId) {
        synchronized (core) {
            final TerminalCore.Symbol s = core.symbol(symbolId);
            if (s == null || core.base == null) {
                return false;
            }
            for (TerminalCore.Trade t : core.base.open) {
                if (t.symbol.equals(s.name)) {
                    return false;
                }
            }
            return true;
        }
    }

    @Implementation
    protected boolean selectedDelete(int[] symbolIds) {
        if (symbolIds == null) {
            return false;
        }
        synchronized (core) {
            if (core.base == null) {
                return false;
            }
            boolean changed = false;
            for (int id : symbolIds) {
                final TerminalCore.Symbol s = core.symbol(id);
                if (s != null && selectedCanDelete(id)) {
                    changed |= core.base.selected.remove(s.name);
                    core.selectedRecords.remove(s.name);
                }
            }
            if (changed) {
                core.saveTradeBase();
                TerminalCore.publish(10, 0, core.base.selected.size(), null);
            }
            return changed;
        }
    }

    @Implementation
    protected boolean selectedGet(List<SelectedRecord> symbols) {
        if (symbols == null) {
            return false;
        }
        synchronized (core) {
            symbols.clear();
            for (TerminalCore.Symbol s : core.selectedSymbols()) {
                symbols.add(core.selectedRecord(s));
            }
            return core.base != null;
        }
    }

    @Implementation
    protected SelectedRecord selectedGet(MQString symbol) {
        final TerminalCore.Symbol s = core.symbol(symbol == null ? null : symbol.toString());
        return s == null || core.base == null ? null : core.selectedRecord(s);
    }

    @Implementation
    protected SelectedRecord selectedGetAt(int position) {
        final List<TerminalCore.Symbol> list = core.selectedSymbols();
        return position >= 0 && position < list.size() ? core.selectedRecord(list.get(position)) : null;
    }

    @Implementation
    protected TradeSymbol selectedGetTradable(int symbolId) {
        final TerminalCore.Symbol s = core.symbol(symbolId);
        return s == null ? null : core.tradeSymbol(s);
    }

    @Implementation
    protected TradeSymbol selectedGetTradable(String symbol) {
        final TerminalCore.Symbol s = core.symbol(symbol);
        return s == null ? null : core.tradeSymbol(s);
    }

    @Implementation
    protected boolean selectedHasTradable() {
        return core.state == 3 && !core.selectedSymbols().isEmpty();
    }

    @Implementation
    protected boolean selectedIsTradable(int symbolId) {
        return core.state == 3 && core.symbol(symbolId) != null;
    }

    @Implementation
    protected boolean selectedIsTradable(MQString symbol) {
        return core.state == 3 && core.symbol(symbol == null ? null : symbol.toString()) != null;
    }

    @Implementation
    protected void selectedSave() {
        core.saveTradeBase();
    }

    @Implementation
    protected boolean selectedShift(int from, int to) {
        synchronized (core) {
            if (core.base == null || from < 0 || to < 0 || from >= core.base.selected.size() || to >= core.base.selected.size()) {
                return false;
            }
            core.base.selected.add(to, core.base.selected.remove(from));
            return true;
        }
    }

    @Implementation
    protected boolean selectedUpdate(int symbolId, SelectedRecord record) {
        final TerminalCore.Symbol s = core.symbol(symbolId);
        if (s == null || record == null) {
            return false;
        }
        synchronized (core) {
            TerminalCore.updateSelected(record, s);
        }
        return true;
    }

    @Implementation
    protected String getCurrentSymbol() {
        final List<TerminalCore.Symbol> list = core.selectedSymbols();
        return ShadowTerminalHistory.chartSymbol != null ? ShadowTerminalHistory.chartSymbol
            : list.isEmpty() ? null : list.get(0).name;
    }
}
