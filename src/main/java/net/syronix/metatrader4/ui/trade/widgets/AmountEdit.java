package net.syronix.metatrader4.ui.trade.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import java.math.BigDecimal;

/**
 * Text field of a price, volume or deviation spinner. Its value is a whole number of the smallest
 * units (points for a price with its digits, hundredths of a lot for a volume): with 5 digits,
 * 123456 shows as 1.23456. Steps and typed text change the value within the minimum and maximum
 * (a maximum of 0 means none); every change is reported to the listener.
 */
public class AmountEdit extends EditText implements TextWatcher {

    public interface AmountChangeListener {
        void onAmountChanged(View target, int value);
    }

    /**
     * In smallest units and kept within the limits by clamp, except that setAsStatic sets it to 0.
     */
    private int value = 0;
    private int digits = 0;
    private int step = 1;
    private int minimum = 0;
    private int maximum = 0;
    private boolean deferCorrect = false;
    private boolean staticText = false;
    /**
     * True while the field sets its own text, so afterTextChanged ignores that change.
     */
    private boolean updating = false;
    private AmountChangeListener listener;

    public AmountEdit(Context context) {
        super(context);
        init();
    }

    public AmountEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AmountEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Decimal input allows a fraction to be typed; parseText also accepts a comma.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        setSingleLine(true);
        addTextChangedListener(this);
    }

    public void setOnAmountChangeListener(AmountChangeListener listener) {
        this.listener = listener;
    }

    private double scale() {
        // With 5 digits the scale is 100000; digits are never negative, so it is at least 1.
        return Math.pow(10, digits);
    }

    /**
     * The maximum is applied last, so it wins over a larger minimum: minimum 10 and maximum 5 give
     * 5.
     */
    private int clamp(int v) {
        if (v < minimum) {
            v = minimum;
        }
        if (maximum > 0 && v > maximum) {
            v = maximum;
        }
        return v;
    }

    /** Shows the value; 0 with no minimum shows an empty field, so the hint is seen. */
    private void showValue() {
        updating = true;
        staticText = false;
        if (value == 0 && minimum == 0) {
            setText("");
        } else {
            // E.g. value 150 with 2 digits shows 1.50; trailing zeros are kept so all digits are
            // shown.
            setText(BigDecimal.valueOf(value).movePointLeft(digits).setScale(digits).toPlainString());
        }
        updating = false;
    }

    private void changeValue(int newValue, boolean show) {
        newValue = clamp(newValue);
        // Compared after clamping, so a value corrected back to the current one is not reported.
        final boolean changed = newValue != value;
        value = newValue;
        if (show) {
            showValue();
        }
        if (changed && listener != null) {
            listener.onAmountChanged(this, value);
        }
    }

    /** Reads the typed text; null when it is not a number. */
    private Integer parseText() {
        // A comma counts as the decimal point: "1,5" with 2 digits gives 150.
        final String text = getText() == null ? "" : getText().toString().trim().replace(',', '.');
        if (text.isEmpty()) {
            // Empty text counts as 0, which clamp then raises to the minimum.
            return 0;
        }
        try {
            // Rounded to the nearest unit: "1.236" with 2 digits gives 124.
            return (int) Math.round(Double.parseDouble(text) * scale());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Takes over the typed text as the value, corrected to the limits. */
    public void applyPendingValue() {
        // While a static text is shown nothing is read from it.
        if (staticText) {
            return;
        }
        final Integer typed = parseText();
        // Text that is not a number keeps the current value, which then replaces the text.
        changeValue(typed == null ? value : typed, true);
    }

    public void setValue(int value) {
        // Unlike steps, typing and new limits, a value set here is not reported to the listener.
        this.value = clamp(value);
        showValue();
    }

    public int getValue() {
        return value;
    }

    public void setDoubleValue(double value, int digits) {
        this.digits = Math.max(digits, 0);
        // digits is set before scaling: 1.2345 with 4 digits gives 12345.
        setValue((int) Math.round(value * scale()));
    }

    public double getDoubleValue() {
        return value / scale();
    }

    public void setDigits(int digits) {
        this.digits = Math.max(digits, 0);
        // The unit count stays, so the shown number changes: 150 reads 1.50 with 2 digits, 0.150
        // with 3.
        if (!staticText) {
            showValue();
        }
    }

    public void setStep(int step) {
        // Zero or negative steps become 1.
        this.step = step > 0 ? step : 1;
    }

    public void setMinimum(int minimum) {
        // Negative minimums become 0; a value below the new minimum is raised and reported.
        this.minimum = Math.max(minimum, 0);
        if (value < this.minimum) {
            changeValue(this.minimum, true);
        }
    }

    public void setMaximum(int maximum) {
        this.maximum = Math.max(maximum, 0);
        // A maximum of 0 removes the upper limit; a value above a new maximum is lowered and
        // reported.
        if (this.maximum > 0 && value > this.maximum) {
            changeValue(this.maximum, true);
        }
    }

    public void stepUp() {
        // Typed text is taken over first, so the step starts from what is shown.
        applyPendingValue();
        changeValue(value + step, true);
    }

    public void stepDown() {
        applyPendingValue();
        changeValue(value - step, true);
    }

    /** Shows a fixed text in place of the value (a read-only field); the value is 0 until set again. */
    public void setAsStatic(String status) {
        updating = true;
        // Set without clamping and without telling the listener.
        value = 0;
        staticText = true;
        setText(status);
        updating = false;
    }

    /** When enabled, typed text is corrected only when it is taken over, not while typing. */
    public void setDeferCorrectEnabled(boolean enabled) {
        deferCorrect = enabled;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (updating) {
            return;
        }
        // Any typing ends the static text.
        staticText = false;
        if (deferCorrect) {
            return;
        }
        final Integer typed = parseText();
        if (typed != null) {
            // The value follows the typing; the text itself is corrected when it is taken over.
            final int newValue = clamp(typed);
            // Only a change that remains after clamping is reported.
            if (newValue != value) {
                value = newValue;
                if (listener != null) {
                    listener.onAmountChanged(this, value);
                }
            }
        }
    }
}
