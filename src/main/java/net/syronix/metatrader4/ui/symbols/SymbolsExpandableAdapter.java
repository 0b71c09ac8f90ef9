/*
 * Shows symbol groups as an expandable list: each group row gives its name, and each child row
 * gives a symbol's name and description. setItems swaps in the group list and derives the
 * highlight length from the search text. getChildView then colours the matched part of either the
 * name or the description, starting at the symbol's own matchOffset and chosen by its searchMode.
 * Group and child ids are plain positions.
 */
package net.syronix.metatrader4.ui.symbols;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.tools.ExceptionHandler;
import net.syronix.metatrader4.types.SymbolRecord;

import unnamed.SymbolsGroup;

public class SymbolsExpandableAdapter extends BaseExpandableListAdapter {

    private Context         context;
    private List<SymbolsGroup>   items;
    /**
     * Length of the current search text. A value of 0 turns highlighting off, and a null
     * highlights argument gives 0.
     */
    private int             highlightLength;
    /**
     * Resolved once in the constructor from the search overlap colour resource.
     */
    private int             highlightColor;


    SymbolsExpandableAdapter(Context context) {
        super();
        this.context = context;
        this.items = new ArrayList<>();
        this.highlightColor = context.getResources().getColor(R.color.text_search_overlap_color);
    }

    /**
     * Colours characters ofs up to ofs+len; for "EURUSD" with ofs 3 and len 3 that is "USD". If
     * the range falls outside the text, for example ofs 5 and len 3 on those 6 characters, setSpan
     * throws. The error is then reported through ExceptionHandler wrapped in an
     * IllegalArgumentException, and the text comes back without a span.
     */
    private Spannable highlight(String str, int ofs, int len) {
        Spannable s = Spannable.Factory.getInstance().newSpannable(str);
        try {
            ForegroundColorSpan span = new ForegroundColorSpan(highlightColor);
            s.setSpan(span, ofs, ofs + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception error) {
            String errorMessage = String.format(Locale.getDefault(), "Can't highlight matched " +
                            "substring: text=[%s], start=[%d], length=[%d]", str, ofs, len);
            IllegalArgumentException exception = new IllegalArgumentException(errorMessage, error);
            ExceptionHandler.reportCrash(Thread.currentThread(), exception);
        }
        return s;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).symbols.get(childPosition);
    }

    public SymbolsGroup getGroupItem(int position) {
        return items.get(position);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group, just as group ids are group positions.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent; an existing convertView is reused instead of inflating
            // again.
            view = vi.inflate(R.layout.record_symbol, null);
        }
        SymbolRecord symbol = items.get(groupPosition).symbols.get(childPosition);
        TextView name = view.findViewById(R.id.symbol_name);
        TextView description = view.findViewById(R.id.symbol_description);
        // Plain text is set first so that a recycled row never keeps a span left over from the
        // symbol it showed before.
        name.setText(symbol.name);
        description.setText(symbol.description);

        if (highlightLength == 0)
            return view;

        // BY_NAME marks the name and BY_DESCRIPTION the description; any other mode leaves both
        // plain.
        switch (symbol.searchMode) {
            case BY_NAME:
                name.setText(highlight(symbol.name, symbol.matchOffset, highlightLength));
                break;
            case BY_DESCRIPTION:
                description.setText(highlight(symbol.description, symbol.matchOffset, highlightLength));
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * A null list becomes an empty one so the count and lookup methods still work. This method
     * does not notify data-set observers itself.
     */
    public void setItems(List<SymbolsGroup> items, CharSequence highlights) {
        this.items = items == null ? new ArrayList<>() : items;
        this.highlightLength = highlights == null ? 0 : highlights.length();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return items.get(groupPosition).symbols.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.record_symbol_group, null);
        }
        TextView groupName = view.findViewById(R.id.group);
        groupName.setText(items.get(groupPosition).name);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
