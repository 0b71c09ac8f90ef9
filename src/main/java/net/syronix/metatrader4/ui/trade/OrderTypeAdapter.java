/*
 * Supplies a spinner with the order types for one TradeSymbol. setSymbol rebuilds the item list
 * from the symbol's tradeMode and notifies the spinner, and setVolume goes through it. getView and
 * getDropDownView share bind and differ only in layout. Callers read action and cmd back through
 * getItem.
 */
package net.syronix.metatrader4.ui.trade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.types.TradeSymbol;

/**
 * The order type spinner: first the market order in the symbol's execution mode (request 65,
 * instant 64 or market 66), then the four pending orders (67 with cmd 2 to 5).
 */
public class OrderTypeAdapter extends BaseAdapter {

    /** One order type: the transaction action and the order cmd it sets. */
    public static class Item {
        public final int action;
        public final int cmd;
        public final int titleRes;

        Item(int action, int cmd, int titleRes) {
            this.action = action;
            this.cmd = cmd;
            this.titleRes = titleRes;
        }
    }

    private final Context context;
    private final List<Item> items = new ArrayList<>();
    private TradeSymbol symbol;
    private int volume;

    public OrderTypeAdapter(Context context) {
        this.context = context;
    }

    /** Lists the order types of the symbol. */
    public void setSymbol(TradeSymbol symbol, int volume) {
        this.symbol = symbol;
        this.volume = volume;
        items.clear();
        if (symbol != null) {
            // Modes 0, 1 and 2 add one market entry at position 0. Any other mode, or a null
            // symbol, lists only the four pending types. Example: mode 1 gives five items, instant
            // at 0 and buy limit at 1, while a null symbol puts buy limit at 0.
            switch (symbol.tradeMode) {
                case 0:
                    items.add(new Item(65, 0, R.string.order_request));
                    break;
                case 1:
                    items.add(new Item(64, 0, R.string.order_instant));
                    break;
                case 2:
                    items.add(new Item(66, 0, R.string.order_market));
                    break;
            }
        }
        items.add(new Item(67, 2, R.string.order_buy_limit));
        items.add(new Item(67, 3, R.string.order_sell_limit));
        items.add(new Item(67, 4, R.string.order_buy_stop));
        items.add(new Item(67, 5, R.string.order_sell_stop));
        // Without this call the spinner keeps showing the old list.
        notifyDataSetChanged();
    }

    /** The volume being ordered; the types are listed again for it. */
    public void setVolume(int volume) {
        // Nothing happens for the same volume or before a symbol is set, and in that case the new
        // volume is not stored either.
        if (this.volume != volume && symbol != null) {
            setSymbol(symbol, volume);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null rather than throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same id can name a different type after the list is rebuilt.
        return position;
    }

    private View bind(int layout, int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its title is rebound. A layout without param_title is
        // left as it is.
        final View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false);
        final TextView title = view.findViewById(R.id.param_title);
        if (title != null) {
            // Unlike getItem, this throws for a position outside the list.
            title.setText(items.get(position).titleRes);
        }
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(R.layout.record_param_spinner, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(R.layout.record_param_spinner_dropdown, position, convertView, parent);
    }
}
