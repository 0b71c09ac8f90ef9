package unnamed;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader4.types.SymbolRecord;
import net.syronix.metatrader4.types.SymbolsGroupRecord;

/**
 * A folder of the symbols list: the group's name, its bookmark in the symbols base, and the symbols
 * loaded into it so far.
 */
public class SymbolsGroup {
    public final String name;
    public final int filter;
    public final List<SymbolRecord> symbols = new ArrayList<>();

    public SymbolsGroup(String name, int filter) {
        this.name = name;
        this.filter = filter;
    }

    public void addSymbol(SymbolRecord symbol) {
        // Null symbols are ignored.
        if (symbol != null) {
            symbols.add(symbol);
        }
    }

    /** Whether the symbol's path ("group\symbol") lies in this group. */
    private boolean contains(SymbolRecord symbol) {
        if (symbol == null || symbol.path == null || name == null) {
            return false;
        }
        // Everything before the last backslash is the group: "Forex\Majors\EURUSD" lies in
        // "Forex\Majors"; a path with no backslash must equal the name.
        final int end = symbol.path.lastIndexOf('\\');
        return end >= 0 ? symbol.path.substring(0, end).equals(name) : symbol.path.equals(name);
    }

    /** Empty folders, one for each group; their symbols are loaded when a folder is opened. */
    public static List<SymbolsGroup> fromGroups(List<SymbolsGroupRecord> groups) {
        final List<SymbolsGroup> result = new ArrayList<>();
        // Folders follow the order of groups and start empty.
        for (SymbolsGroupRecord group : groups) {
            result.add(new SymbolsGroup(group.title, group.filter));
        }
        return result;
    }

    /** Search results: the symbols found, each in its group's folder; folders with none are left out. */
    public static List<SymbolsGroup> fromGroupsAndSymbols(List<SymbolsGroupRecord> groups, List<SymbolRecord> symbols) {
        final List<SymbolsGroup> result = new ArrayList<>();
        // Every symbol is tested against every folder, and it lands in each folder whose name
        // matches its group part exactly.
        for (SymbolsGroup group : fromGroups(groups)) {
            for (SymbolRecord symbol : symbols) {
                if (group.contains(symbol)) {
                    group.addSymbol(symbol);
                }
            }
            // Folders with no match are dropped, so the result can be shorter than groups.
            if (!group.symbols.isEmpty()) {
                result.add(group);
            }
        }
        return result;
    }
}
