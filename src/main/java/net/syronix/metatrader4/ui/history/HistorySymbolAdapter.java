/*
 * Keeps its own list of symbol names, with position 0 always the empty string that stands for all
 * symbols. refresh rebuilds the list from the terminal's history symbols. selectSymbol stores the
 * tapped position's name in selected, which getSelectedSymbol and getTitle report and getView
 * marks with a check.
 */
package net.syronix.metatrader4.ui.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalTrade;

/**
 * The history symbol filter menu: "all symbols" and then every symbol the period's deals were made
 * in. The chosen symbol ("" for all) is marked.
 */
public class HistorySymbolAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Holds only the all-symbols entry until refresh runs.
     */
    private final List<String> symbols = new ArrayList<>();
    private String selected = "";

    public HistorySymbolAdapter(Context context) {
        this.context = context;
        symbols.add("");
    }

    /** Reads the symbols of the history again; a chosen symbol no longer there falls back to all. */
    public void refresh() {
        symbols.clear();
        // The all-symbols entry is put back first so it stays at position 0.
        symbols.add("");
        final TerminalTrade trade = TerminalInstance.getInstance();
        if (trade != null) {
            final int count = trade.tradeHistoryOrdersSymbolsCount();
            for (int i = 0; i < count; i++) {
                final String symbol = trade.tradeHistoryOrdersSymbolAt(i);
                // Null, empty and repeated names are skipped, so every symbol appears once after
                // the all-symbols entry.
                if (symbol != null && !symbol.isEmpty() && !symbols.contains(symbol)) {
                    symbols.add(symbol);
                }
            }
        }
        if (!symbols.contains(selected)) {
            selected = "";
        }
        notifyDataSetChanged();
    }

    public void selectSymbol(int position) {
        // Out-of-range positions leave both the selection and the list unchanged.
        if (position >= 0 && position < symbols.size()) {
            selected = symbols.get(position);
            notifyDataSetChanged();
        }
    }

    /** The chosen symbol, "" for all symbols. */
    public String getSelectedSymbol() {
        return selected;
    }

    public String getTitle() {
        return selected.isEmpty() ? context.getString(R.string.all_symbols) : selected;
    }

    @Override
    public int getCount() {
        return symbols.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < symbols.size() ? symbols.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        final TextView text = view.findViewById(android.R.id.text1);
        final String symbol = symbols.get(position);
        String title = symbol.isEmpty() ? context.getString(R.string.all_symbols) : symbol;
        if (symbol.equals(selected)) {
            // The selected entry, all symbols included, gets a trailing check mark.
            title += " \u2713";
        }
        text.setText(title);
        return view;
    }
}
