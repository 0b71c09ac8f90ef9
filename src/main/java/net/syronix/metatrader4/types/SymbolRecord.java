/*
 * Immutable result of a symbol search: id, name, description, path, digits, flags and trade mode,
 * plus which field the search matched and where. The eight-argument constructor delegates with a
 * match offset of 0. The raw int search mode is mapped to SearchMode through fromIndex.
 */
package net.syronix.metatrader4.types;

import net.syronix.metatrader4.tools.MQString;

public class SymbolRecord {
    public final int         symbolId;
    public final String      name;
    public final String      description;
    public final String      path;
    public final int         digits;
    public final int         flags;
    public final int         tradeMode;
    public final SearchMode searchMode;
    // position of the search match in name or description
    public final int         matchOffset;

    public enum SearchMode { NONE, BY_NAME, BY_DESCRIPTION;
        static SearchMode fromIndex(final int index)
        {
            // Zero, negatives and anything past the last constant all map to NONE, so only 1 gives
            // BY_NAME and only 2 gives BY_DESCRIPTION; for example, 5 returns NONE rather than
            // throwing.
            if (index <= 0 || index >= values().length)
                return NONE;
            return values()[index];
        }
    }

    /*** CONSTRUCTORS ***/

    private SymbolRecord(final int id, final MQString symbol, final MQString description, final MQString path, final int digits, final int flags,
                         final int tradeMode, final int searchMode)
    {
        this(id, symbol, description, path, digits, flags, tradeMode, searchMode, 0);
    }

    private SymbolRecord(final int id, final MQString symbol, final MQString description, final MQString path, final int digits, final int flags,
                         final int tradeMode, final int searchMode, final int matchOffset)
    {
        this.matchOffset = matchOffset;
        symbolId   = id;
        name       = symbol.toString();
        this.description = description.toString();
        this.path  = path.toString();
        this.digits= digits;
        this.flags = flags;
        this.tradeMode = tradeMode;
        this.searchMode = SearchMode.fromIndex(searchMode);
    }

    @Override
    public String toString()
    {
        return name;
    }
}
