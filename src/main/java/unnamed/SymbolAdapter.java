/*
 * Serves a list of tradable Market Watch symbols through BaseAdapter, rebuilding the list from the
 * terminal on each refresh. The list starts empty, so nothing shows until refresh has run once;
 * refresh notifies observers when it finishes. Each row uses the platform two-line layout, with
 * the name on top and the description below.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.types.SelectedRecord;
import net.syronix.metatrader4.types.TradeSymbol;

/**
 * The order screen's symbol menu: the tradable symbols of Market Watch, in its order.
 */
public class SymbolAdapter extends BaseAdapter {
    /**
     * This context is used only to inflate row views.
     */
    private final Context context;
    private final List<TradeSymbol> symbols = new ArrayList<>();

    public SymbolAdapter(Context context) {
        this.context = context;
    }

    /** Reads the tradable symbols of Market Watch again. */
    public void refresh() {
        // The list is cleared first, so when there is no terminal or the read fails, the menu is
        // empty and shows no stale symbols.
        symbols.clear();
        final TerminalInstance terminal = TerminalInstance.getInstance();
        final List<SelectedRecord> selected = new ArrayList<>();
        if (terminal != null && terminal.selectedGet(selected)) {
            for (SelectedRecord record : selected) {
                // Records for which selectedGetTradable returns null are skipped, so positions
                // here can differ from Market Watch positions.
                final TradeSymbol symbol = terminal.selectedGetTradable(record.symbolId);
                if (symbol != null) {
                    symbols.add(symbol);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return symbols.size();
    }

    @Override
    public Object getItem(int position) {
        // A position out of range gives null instead of throwing.
        return position >= 0 && position < symbols.size() ? symbols.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The item id is the symbol's symbolIndex, not its position; a position out of range gives
        // -1.
        return position >= 0 && position < symbols.size() ? symbols.get(position).symbolIndex : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given; otherwise a new row is inflated without
        // being attached, as AdapterView requires.
        final View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        // Unlike getItem, this has no bounds check; the position comes from the adapter's own
        // count.
        final TradeSymbol symbol = symbols.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(symbol.name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(symbol.description);
        return view;
    }
}
