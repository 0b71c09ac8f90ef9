package net.syronix.metatrader4.types;

/*
   Group of symbols (folder), built by terminal core
*/

public class SymbolsGroupRecord {
    public final String title;
    // bookmark of the group for symbolsGet
    public final int    filter;

    public SymbolsGroupRecord(final String title, final int filter) {
        this.title = title;
        this.filter = filter;
    }

    /**
     * The title is what a list shows for the group through toString.
     */
    @Override
    public String toString() {
        return title;
    }
}
