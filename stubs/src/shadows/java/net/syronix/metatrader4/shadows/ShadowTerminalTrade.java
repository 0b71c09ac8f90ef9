// Stands in for the native library libmt4: trading and history of the in-memory trade server.
package net.syronix.metatrader4.shadows;

import static net.syronix.metatrader4.shadows.TerminalCore.core;

import java.util.List;

import net.syronix.metatrader4.terminal.TerminalTrade;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.HistoryInfoRecord;
import net.syronix.metatrader4.types.SelectedInfo;
import net.syronix.metatrader4.types.TradeInfoRecord;
import net.syronix.metatrader4.types.TradeRecord;
import net.syronix.metatrader4.types.TradeTransaction;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TerminalTrade.class)
public class ShadowTerminalTrade extends ShadowTerminalSelected {
    @Implementation
    protected boolean tradeAllowed() {
        return core.state == 3 && core.base != null && !core.isReadOnly();
    }

    @Implementation
    protected boolean tradePeriod(long[] periods) {
        if (periods == null || periods.length < 2) {
            return false;
        }
        synchronized (core) {
            periods[0] = core.periodFrom;
            periods[1] = core.periodTo == Long.MAX_VALUE ? System.currentTimeMillis() / 1000 : core.periodTo;
        }
        return true;
    }

    @Implementation
    protected boolean setTradePeriod(int tag, boolean update) {
        core.setPeriod(tag);
        TerminalCore.publish(1002, 0, tag, null);
        TerminalCore.publish(1001, 0, tag, null);
        return true;
    }

    @Implementation
    protected boolean setCustomTradePeriod(long from, long to, boolean update) {
        if (to < from) {
            return false;
        }
        synchronized (core) {
            core.historyPeriod = 4;
            core.periodFrom = from;
            core.periodTo = to;
        }
        TerminalCore.publish(1002, 0, 4, null);
        TerminalCore.publish(1001, 0, 4, null);
        return true;
    }

    @Implementation
    protected boolean tradeContextBusy() {
        return core.contextBusy;
    }

    @Implementation
    protected TradeTransaction tradeContextTransaction() {
        return core.contextBusy ? core.contextTransaction : null;
    }

    @Implementation
    protected int tradeContextState() {
        return core.contextBusy ? core.contextState : 0;
    }

    @Implementation
    protected boolean tradeCheckTimeout() {
        return false;
    }

    @Implementation
    protected boolean tradeCheckTransaction(TradeTransaction transaction) {
        return core.check(transaction) == 0;
    }

    @Implementation
    protected boolean tradeTransaction(TradeTransaction transaction) {
        return transaction != null && core.transaction(transaction);
    }

    @Implementation
    protected void saveBase() {
        core.saveTradeBase();
    }

    @Implementation
    protected boolean loadBase(String path) {
        return core.loadTradeBase(path);
    }

    @Implementation
    protected void closeBase() {
        core.saveTradeBase();
    }

    @Implementation
    protected boolean tradeGet(List<TradeRecord> trades) {
        if (trades == null) {
            return false;
        }
        synchronized (core) {
            trades.clear();
            core.tradeRecords.clear();
            for (TerminalCore.Trade t : core.sortedOpen()) {
                trades.add(core.tradeRecord(t, true));
            }
            return core.base != null;
        }
    }

    @Implementation
    protected TradeRecord tradeGet(int ticket) {
        synchronized (core) {
            final TerminalCore.Trade t = core.openTrade(ticket);
            return t == null ? null : core.tradeRecord(t, true);
        }
    }

    @Implementation
    protected boolean tradeGetInfo(TradeInfoRecord info) {
        if (info == null) {
            return false;
        }
        core.fillInfo(info);
        return core.base != null;
    }

    @Implementation
    protected boolean tradeGetProfit(SelectedInfo info, String symbol) {
        if (info == null) {
            return false;
        }
        core.fillProfit(info, symbol);
        return info.valid;
    }

    @Implementation
    protected boolean tradeUpdate(TradeRecord record) {
        if (record == null) {
            return false;
        }
        synchronized (core) {
            final TerminalCore.Trade t = core.openTrade(record.ticket);
            if (t == null) {
                return false;
            }
            core.updateTradeRecord(record, t);
            return true;
        }
    }

    @Implementation
    protected boolean tradeIsCloseByEnabled(int ticket) {
        synchronized (core) {
            final TerminalCore.Trade t = core.openTrade(ticket);
            if (t == null || t.type > 1) {
                return false;
            }
            for (TerminalCore.Trade o : core.base.open) {
                if (o.symbol.equals(t.symbol) && o.type <= 1 && o.type != t.type) {
                    return true;
                }
            }
            return false;
        }
    }

    @Implementation
    protected boolean tradeIsMultiCloseByEnabled(int ticket) {
        synchronized (core) {
            final TerminalCore.Trade t = core.openTrade(ticket);
            if (t == null || t.type > 1) {
                return false;
            }
            int count = 0;
            for (TerminalCore.Trade o : core.base.open) {
                if (o.symbol.equals(t.symbol) && o.type <= 1) {
                    count++;
                }
            }
            return count > 2;
        }
    }

    @Implementation
    protected int tradeSortMode() {
        return core.tradeSortMode;
    }

    @Implementation
    protected boolean tradeSortDirection() {
        return core.tradeSortAsc;
    }

    @Implementation
    protected boolean tradeSort(int mode, boolean ascending) {
        core.tradeSortMode = mode;
        core.tradeSortAsc = ascending;
        TerminalCore.publish(1000, 0, mode, null);
        return true;
    }

    @Implementation
    protected boolean tradePositionExist() {
        synchronized (core) {
            if (core.base == null) {
                return false;
            }
            for (TerminalCore.Trade t : core.base.open) {
                if (t.type <= 1) {
                    return true;
                }
            }
            return false;
        }
    }

    @Implementation
    protected boolean tradeHistoryInfo(HistoryInfoRecord info) {
        if (info == null) {
            return false;
        }
        core.fillHistoryInfo(info);
        return core.base != null;
    }

    @Implementation
    protected TradeRecord tradeHistoryGet(int index) {
        synchronized (core) {
            final List<TerminalCore.Trade> list = core.historyList();
            return index >= 0 && index < list.size() ? core.tradeRecord(list.get(index), false) : null;
        }
    }

    @Implementation
    protected boolean tradeHistoryFilter(MQString symbol) {
        synchronized (core) {
            core.historyFilter = symbol == null ? null : symbol.toString();
        }
        TerminalCore.publish(1002, 0, 0, null);
        TerminalCore.publish(1001, 0, 0, null);
        return true;
    }

    @Implementation
    protected int tradeHistoryTotal() {
        return core.historyList().size();
    }

    @Implementation
    protected int tradeHistoryOrdersSymbolsCount() {
        return historySymbols().size();
    }

    @Implementation
    protected String tradeHistoryOrdersSymbolAt(int index) {
        final List<String> list = historySymbols();
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    private static List<String> historySymbols() {
        final java.util.TreeSet<String> set = new java.util.TreeSet<>();
        synchronized (core) {
            if (core.base != null) {
                for (TerminalCore.Trade t : core.base.history) {
                    if (t.symbol != null && !t.symbol.isEmpty()) {
                        set.add(t.symbol);
                    }
                }
            }
        }
        return new java.util.ArrayList<>(set);
    }

    @Implementation
    protected boolean isRiskAccepted() {
        return core.riskAccepted;
    }

    @Implementation
    protected void riskAccept(boolean accept) {
        core.riskAccepted = accept;
    }

    @Implementation
    protected int tradeHistorySortMode() {
        return core.historySortMode;
    }

    @Implementation
    protected boolean tradeHistorySortDirection() {
        return core.historySortAsc;
    }

    @Implementation
    protected boolean tradeHistorySort(int mode, boolean ascending) {
        core.historySortMode = mode;
        core.historySortAsc = ascending;
        TerminalCore.publish(1002, 0, mode, null);
        TerminalCore.publish(1001, 0, mode, null);
        return true;
    }
}
