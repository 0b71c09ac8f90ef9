/*
 * Read-only list of symbol strings over an array; a null array counts as empty, and get returns
 * null past the end.
 */
package net.syronix.metatrader4.types;

public class ChartWindowInfo {
    private final String[] items;

    private ChartWindowInfo(String[] symbols) {
        items = symbols;
    }

    public int size() {
        return items == null ? 0 : items.length;
    }

    public String get(int i) {
        return items != null && i < items.length ? items[i] : null;
    }
}
