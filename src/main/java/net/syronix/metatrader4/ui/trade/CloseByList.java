/*
 * Shows one row per adapter item in a plain vertical layout and tracks one selected order ticket.
 * When the adapter's data changes, the rows are rebuilt: existing rows are reused and extra rows
 * are dropped from the front. A click or setSelectedOrder stores the ticket, recolors the checked
 * row and its dividers, and reports the ticket to the listener. Each row keeps its TradeRecord as
 * the tag of its inner record view, which is how clicks and selection find the record. If a
 * rebuild finds no row with the selected ticket and a listener is set, the selection is reset to 0
 * and reported.
 */
package net.syronix.metatrader4.ui.trade;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.types.TradeRecord;

public class CloseByList extends LinearLayout implements View.OnClickListener
{
    /**
     * Ticket of the selected order, where 0 means none; rebuildChildren sets 0 when the ticket is
     * no longer among the rows.
     */
    private int selectedOrder;
    private ListAdapter adapter;
    /**
     * Optional divider outside this layout, related to the first row; it is highlighted when row 0
     * is selected.
     */
    private View topDivider                     = null;
    private int choiceMode                      = ListView.CHOICE_MODE_NONE;
    private OrderSelectedListener listener      = null;

    /**
     * One row: inflates its layout into itself and forwards the tag, check state and checkable
     * flag to its inner record view, so the tag set on the row is what the record view draws from.
     */
    private class CloseByLine extends FrameLayout
    {
        public CloseByLine(Context context)
        {
            super(context);

            inflate(context, R.layout.control_close_by_line, this);
        }

        protected void setDividerSelected(boolean selected)
        {
            View divider = findViewById(R.id.divider);

            if (divider != null) {
                int color = selected ? R.color.color_list_divider_selected : R.color.color_list_divider;

                divider.setBackgroundResource(color);
            }
        }

        protected void setRecordChecked(boolean checked)
        {
            CloseByRecordView view = (CloseByRecordView) findViewById(R.id.close_by_record);

            if (view != null) {
                view.setChecked(checked);
            }
        }

        protected void setChoiceMode2(int choiceMode)
        {
            boolean checkable = (choiceMode == ListView.CHOICE_MODE_SINGLE);
            CloseByRecordView view = (CloseByRecordView) findViewById(R.id.close_by_record);

            if (view != null) {
                view.setCheckable(checkable);
            }
        }

        /**
         * Reads the tag from the inner record view, so onClick and updateSelection get the
         * TradeRecord that setTag stored there; returns null if the layout lacks that view.
         */
        @Override
        public Object getTag()
        {
            View view = findViewById(R.id.close_by_record);

            if (view == null) {
                return null;
            }

            return view.getTag();
        }

        @Override
        public void setTag(Object tag)
        {
            View view = findViewById(R.id.close_by_record);

            if (view != null) {
                view.setTag(tag);
            }
        }
    }

    /**
     * Both a change and an invalidation rebuild the rows from the adapter's current contents.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged()
        {
            rebuildChildren();
        }

        @Override
        public void onInvalidated()
        {
            rebuildChildren();
        }
    };

    public interface OrderSelectedListener
    {
        void onOrderSelected(int orderTicket);
    }

    public CloseByList(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // With no adapter set yet, this only clears children that were inflated from XML.
        rebuildChildren();
    }

    public CloseByList(Context context, AttributeSet attrs, int style)
    {
        super(context, attrs, style);

        rebuildChildren();
    }

    /**
     * Recolors every row for the current selection, and the highlight appears only in
     * single-choice mode. A selected row highlights its own divider and the previous row's
     * divider, or the top divider when it is row 0. For example, a selected ticket at row 2
     * highlights the dividers of rows 1 and 2.
     */
    private void updateSelection()
    {
        // Reset first, because the loop only ever sets the top divider to selected and would
        // otherwise leave a stale highlight.
        if (topDivider != null) {
            topDivider.setBackgroundResource(R.color.color_list_divider);
        }

        for (int i = 0; i < getChildCount(); ++i) {
            CloseByLine v = (CloseByLine) getChildAt(i);
            TradeRecord r = (TradeRecord) v.getTag();

            if (r == null) {
                continue;
            }

            if (selectedOrder == r.ticket && choiceMode == ListView.CHOICE_MODE_SINGLE) {
                v.setRecordChecked(true);
                v.setDividerSelected(true);

                if (i > 0) {
                    ((CloseByLine) getChildAt(i - 1)).setDividerSelected(true);
                }

                if (i == 0 && topDivider != null) {
                    topDivider.setBackgroundResource(R.color.color_list_divider_selected);
                }
            } else {
                v.setRecordChecked(false);
                v.setDividerSelected(false);
            }
        }
    }

    /**
     * Syncs the rows with the adapter, removing all rows when there is no adapter. Otherwise extra
     * rows are removed from the front until the counts match, rows at existing positions are
     * reused, and new rows are appended. Example: with 5 rows and 3 items, rows 0 and 1 are
     * removed and the remaining three show items 0 to 2.
     */
    private void rebuildChildren()
    {
        if (adapter == null) {
            removeAllViewsInLayout();
            return;
        }

        boolean gotChecked = false;
        while (getChildCount() > adapter.getCount()) {
            removeViewAt(0);
        }

        for (int i = 0; i < adapter.getCount(); ++i) {
            TradeRecord r = (TradeRecord) adapter.getItem(i);

            CloseByLine v;
            // i equals the child count only when this position has no row yet, because rows are
            // filled in order.
            if (i == getChildCount()) {
                v = new CloseByLine(getContext());
                v.setClickable(true);
                v.setOnClickListener(this);
                addView(v);
            } else {
                v = (CloseByLine) getChildAt(i);
            }

            v.setTag(r);
            v.setChoiceMode2(choiceMode);

            // Only the check flag is set here; divider colors keep whatever updateSelection last
            // gave them.
            if (r.ticket == selectedOrder) {
                v.setRecordChecked(true);
                gotChecked = true;
            } else {
                v.setRecordChecked(false);
            }
        }

        // Without a listener, a ticket that is no longer in the list stays stored.
        if (!gotChecked && listener != null) {
            selectedOrder = 0;

            listener.onOrderSelected(selectedOrder);
        }
    }

    public int getSelectedOrder()
    {
        return selectedOrder;
    }

    @Override
    public void onClick(View view)
    {
        // The tag comes from the clicked row, which hands it over from its record view.
        TradeRecord record = (TradeRecord) view.getTag();
        if (record == null) {
            return;
        }

        selectedOrder = record.ticket;
        updateSelection();

        if (listener != null) {
            listener.onOrderSelected(selectedOrder);
        }
    }

    public void setAdapter(ListAdapter adapter)
    {
        // Detaching the observer from the previous adapter stops its changes from rebuilding these
        // rows.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }

        this.adapter = adapter;
        this.adapter.registerDataSetObserver(dataObserver);

        rebuildChildren();
    }

    public void setChoiceMode(int choiceMode)
    {
        // Pushes the mode to the existing rows; rows created later get it in rebuildChildren.
        this.choiceMode = choiceMode;
        for (int i = 0; i < getChildCount(); ++i) {
            ((CloseByLine) getChildAt(i)).setChoiceMode2(choiceMode);
        }

        updateSelection();
    }

    public void setOnOrderSelectedListener(OrderSelectedListener listener)
    {
        this.listener = listener;
    }

    public void setSelectedOrder(int orderTicket)
    {
        selectedOrder = orderTicket;
        // The listener is notified even when the ticket is unchanged.
        updateSelection();

        if (listener != null) {
            listener.onOrderSelected(selectedOrder);
        }
    }

    public void setTopDivider(View divider)
    {
        // Only stored here; the divider is colored on the next updateSelection.
        topDivider = divider;
    }
}
