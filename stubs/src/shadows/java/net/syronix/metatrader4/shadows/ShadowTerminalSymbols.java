// Stands in for the native library libmt4: the symbols catalogue of the in-memory trade server.
package net.syronix.metatrader4.shadows;

import static net.syronix.metatrader4.shadows.TerminalCore.core;

import java.util.List;

import net.syronix.metatrader4.terminal.TerminalSymbols;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.SymbolInfo;
import net.syronix.metatrader4.types.SymbolRecord;
import net.syronix.metatrader4.types.SymbolsGroupRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TerminalSymbols.class)
public class ShadowTerminalSymbols extends ShadowTerminalAccounts {
    @Implementation
    protected boolean loadBase(String path) {
        return path != null;
    }

    @Implementation
    protected void shutdownBases() {
    }

    @Implementation
    protected boolean symbolsGet(int bookmark, List<SymbolRecord> symbols, boolean sort) {
        if (symbols == null || bookmark < 0 || bookmark >= core.groups.size()) {
            return false;
        }
        symbols.clear();
        final String group = core.groups.get(bookmark);
        for (TerminalCore.Symbol s : core.symbols) {
            if (s.group.equals(group)) {
                symbols.add(core.symbolRecord(s, 0));
            }
        }
        if (sort) {
            symbols.sort((a, b) -> a.name.compareTo(b.name));
        }
        return true;
    }

    @Implementation
    protected boolean symbolsGet(MQString filter, List<SymbolRecord> symbols, boolean sort) {
        if (symbols == null) {
            return false;
        }
        symbols.clear();
        final String text = filter == null || filter.toString() == null ? "" : filter.toString().trim().toLowerCase();
        for (TerminalCore.Symbol s : core.symbols) {
            if (text.isEmpty() || s.name.toLowerCase().contains(text)) {
                symbols.add(core.symbolRecord(s, text.isEmpty() ? 0 : 1, text.isEmpty() ? 0 : s.name.toLowerCase().indexOf(text)));
            } else if (s.description.toLowerCase().contains(text)) {
                symbols.add(core.symbolRecord(s, 2, s.description.toLowerCase().indexOf(text)));
            }
        }
        if (sort) {
            symbols.sort((a, b) -> a.name.compareTo(b.name));
        }
        return true;
    }

    @Implementation
    protected boolean symbolsGetGroups(List<SymbolsGroupRecord> groups) {
        if (groups == null) {
            return false;
        }
        groups.clear();
        for (int i = 0; i < core.groups.size(); i++) {
            groups.add(new SymbolsGroupRecord(core.groups.get(i), i));
        }
        return true;
    }

    @Implementation
    protected SymbolInfo symbolsInfo(int index) {
        final TerminalCore.Symbol s = core.symbol(index);
        return s == null ? null : core.symbolInfo(s);
    }

    @Implementation
    protected SymbolInfo symbolsInfo(MQString symbol) {
        final TerminalCore.Symbol s = core.symbol(symbol == null ? null : symbol.toString());
        return s == null ? null : core.symbolInfo(s);
    }
}
