package net.syronix.metatrader4.ui.trade.widgets;

import android.content.Context;
import android.util.AttributeSet;

import net.syronix.metatrader4.R;

/**
 * The volume spinner: a PriceSpinner whose value is hundredths of a lot, kept between the symbol's
 * minimum and maximum volume and moved by its volume step.
 */
public class AmountSpinner extends PriceSpinner {

    public AmountSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmountSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The edit view is the one under price_edit in PriceSpinner's layout; while it is missing,
     * reads give 0 and new limits are dropped.
     */
    private AmountEdit edit() {
        return (AmountEdit) findViewById(R.id.price_edit);
    }

    public int getValue() {
        final AmountEdit edit = edit();
        return edit == null ? 0 : edit.getValue();
    }

    public void setMinValue(int value) {
        final AmountEdit edit = edit();
        if (edit != null) {
            edit.setMinimum(value);
        }
    }

    public void setMaxValue(int value) {
        final AmountEdit edit = edit();
        if (edit != null) {
            edit.setMaximum(value);
        }
    }

    /**
     * The volume step is handed to PriceSpinner as its tick size.
     */
    public void setStep(int step) {
        setTickSize(step);
    }
}
