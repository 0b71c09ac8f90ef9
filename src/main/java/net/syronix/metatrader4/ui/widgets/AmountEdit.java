/*
 * A numeric entry control: a centred text field flanked by four buttons that step the value down
 * or up by one step or by ten steps. The value is an int in hundredths. setStep, setMinimum and
 * setMaximum take decimals, scale them by 100 and store them in an AmountFormatter, which also
 * formats the value into the text field it is attached to. Button clicks change the value, clamp
 * it to the formatter's limits, refresh the text and then notify the OnAmountChangeListener.
 * setValue and the bound setters refresh the text without notifying. The children carry the fixed
 * ids 1 to 5, which onMeasure, onLayout and onClick all rely on.
 */
package net.syronix.metatrader4.ui.widgets;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import net.syronix.metatrader4.R;

public class AmountEdit extends ViewGroup implements android.view.View.OnClickListener {
    /**
     * Declared before limits because the formatter is constructed with it; in the other order the
     * formatter would receive null.
     */
    private final AmountTextListener callback = new AmountTextHandler(this);
    private final AmountFormatter limits = new AmountFormatter(callback);
    /**
     * Current amount in hundredths, so 150 stands for 1.5.
     */
    int value = 0;
    /**
     * Notified only from onClick.
     */
    OnAmountChangeListener listener = null;

    public AmountEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildChildViews(context);
    }

    public AmountEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buildChildViews(context);
    }

    /**
     * Moves the caret in the text field (id 1), and does nothing before buildChildViews has added
     * that field.
     */
    void setCursorPosition(int position) {
        EditText editText = (EditText) findViewById(1);

        if (editText != null) {
            editText.setSelection(position);
        }
    }

    /**
     * Adds the children in a fixed order: the text field (id 1) first, then buttons 2 (fast back),
     * 3 (back), 5 (forward) and 4 (fast forward). onMeasure depends on the text field coming
     * first.
     */
    private void buildChildViews(Context context){
        setBackgroundResource(R.drawable.amount_spinner_background);
        EditText editText = new EditText(context);
        editText.setId(1);
        editText.setGravity(Gravity.CENTER);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setBackgroundResource(R.drawable.amount_spinner_editbox);
        editText.setDuplicateParentStateEnabled(true);
        limits.setDigits(2);
        limits.attach(editText);
        editText.setSingleLine(true);
        addView(editText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Formats the initial value 0 into the field.
        updateText();

        // left
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundResource(R.drawable.amount_left_button);
        imageView.setImageResource(R.drawable.ic_fast_back);
        imageView.setId(2);
        imageView.setClickable(true);
        imageView.setFocusable(true);
        imageView.setOnClickListener(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setDuplicateParentStateEnabled(true);

        addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        // left middle
        imageView = new ImageView(context);
        imageView.setBackgroundResource(R.drawable.amount_middle_button);
        imageView.setImageResource(R.drawable.ic_back);
        imageView.setId(3);
        imageView.setClickable(true);
        imageView.setFocusable(true);
        imageView.setOnClickListener(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setDuplicateParentStateEnabled(true);

        addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // right middle
        imageView = new ImageView(context);
        imageView.setBackgroundResource(R.drawable.amount_middle_button);
        imageView.setImageResource(R.drawable.ic_forward);
        imageView.setId(5);
        imageView.setClickable(true);
        imageView.setFocusable(true);
        imageView.setOnClickListener(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setDuplicateParentStateEnabled(true);

        addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // right
        imageView = new ImageView(context);
        imageView.setBackgroundResource(R.drawable.amount_right_button);
        imageView.setImageResource(R.drawable.ic_fast_forward);
        imageView.setId(4);
        imageView.setClickable(true);
        imageView.setFocusable(true);
        imageView.setOnClickListener(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setDuplicateParentStateEnabled(true);

        addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Measures in two passes. First, the text field is measured at full width only to learn its
     * height. Each button is then made 48dp wide and exactly that tall, and adds its width plus
     * 1dp to the total. Finally, the text field is remeasured with the width that remains. Example
     * at density 2, a 600px spec and no padding: w is 588, the buttons take 4 × (96 + 2) = 392,
     * and the field is 196 wide.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final float scale = this.getResources().getDisplayMetrics().density;
        int w = (int) (MeasureSpec.getSize(widthMeasureSpec) - 6 * scale) - getPaddingLeft() - getPaddingRight();
        int h = MeasureSpec.getSize(heightMeasureSpec);

        // set correct size
        int totalWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            switch (child.getId()) {
                case 1:
                    measureChild(child, MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));
                    totalHeight = child.getMeasuredHeight();
                    break;
                default:
                    measureChild(child, MeasureSpec.makeMeasureSpec((int) (48 * scale), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY));
                    totalWidth += child.getMeasuredWidth() + (int) scale;
            }
        }

        measureChild(findViewById(1), MeasureSpec.makeMeasureSpec(w - totalWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED));

        // The width takes the full spec size, and the height is the text field's height plus
        // vertical padding.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), totalHeight + getPaddingTop() + getPaddingBottom());
    }

    /**
     * The text field is centred horizontally; buttons 2 and 3 are placed from the left edge and
     * buttons 5 and 4 from the right. Continuing the measure example: the field starts at 202,
     * button 2 at 6, button 3 at 104, button 5 at 400 and button 4 at 498.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final float scale = this.getResources().getDisplayMetrics().density;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            switch (child.getId()) {
                case 1:
                    int left = (getMeasuredWidth() - child.getMeasuredWidth()) / 2;
                    final int top = getPaddingTop();
                    child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                    break;
                case 2:
                    left = (int) (getPaddingLeft() + 3 * scale);
                    child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getMeasuredHeight() - getPaddingBottom());
                    break;
                case 4:
                    left = getMeasuredWidth() - getPaddingRight() - child.getMeasuredWidth() - (int) (3 * scale);
                    child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getMeasuredHeight() - getPaddingBottom());
                    break;
                case 3:
                    left = getPaddingLeft() + child.getMeasuredWidth() + (int) (4 * scale);
                    child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getMeasuredHeight() - getPaddingBottom());
                    break;
                case 5:
                    left = getMeasuredWidth() - getPaddingRight() - (int) (4 * scale) - (child.getMeasuredWidth() * 2);
                    child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getMeasuredHeight() - getPaddingBottom());
                    break;
            }
        }
    }

    /**
     * Formatting is delegated to the formatter, which writes into the field's Editable.
     */
    private void updateText() {
        EditText editText = (EditText) findViewById(1);

        if (null != editText) {
            limits.format(editText.getText(), value);
        }
    }

    /**
     * Sets the value with no clamping and without notifying the listener.
     */
    public final void setValue(int val) {
        value = val;
        updateText();
    }

    /**
     * Always clamps to the minimum, but to the maximum only when the maximum is positive, so a
     * maximum of 0 leaves no upper bound. With min 10, max 100, step 10 and value 20, a fast-back
     * press gives 20 - 100 = -80, which is raised to 10.
     */
    private void stepValue(int step) {
        value += step;

        if (value < limits.getMinimum()) {
            value = limits.getMinimum();
        }
        else if (limits.getMaximum() > 0 && value > limits.getMaximum()) {
            value = limits.getMaximum();
        }

        updateText();
    }

    /**
     * Ignored while disabled. Ids 2 and 4 move ten steps and ids 3 and 5 move one step. The
     * listener is told afterwards even when clamping left the value unchanged.
     */
    @Override
    public void onClick(View view) {
        if (isEnabled()) {
            switch (view.getId()) {
                case 2:
                    stepValue(-limits.getStep() * 10);
                    break;
                case 3:
                    stepValue(-limits.getStep());
                    break;
                case 4:
                    stepValue(limits.getStep() * 10);
                    break;
                case 5:
                    stepValue(limits.getStep());
                    break;
            }

            if (null != listener)
                listener.onAmountChanged(value);
        }
    }

    /**
     * Passes the state on to the text field so typing is blocked too; the buttons are gated by the
     * isEnabled check in onClick.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        EditText editText = (EditText) findViewById(1);

        if (editText != null)
            editText.setEnabled(enabled);
    }

    public final void setListener(OnAmountChangeListener l) {
        listener = l;
    }
    /**
     * Converts by truncation, then rounds the value down to a multiple of the step: step 0.1 gives
     * 10, and a value of 125 becomes 120.
     */
    public final void setStep(double step) {
        int stepValue = (int) (step * 100);
        limits.setStep(stepValue);

        // align value
        if ((value % stepValue) != 0) {
            value = stepValue * (value / stepValue);
            updateText();
        }
    }

    /*
     * Sets the maximum value
     */
    public final void setMaximum(double maximum) {
        // Rounds instead of truncating, so 0.29 gives 29. A current value above the result is
        // pulled down to it.
        int maxValue = (int) Math.round(maximum * 100);
        limits.setMaximum(maxValue);

        if (value > maxValue) {
            value = maxValue;
            updateText();
        }
    }
    /*
     * Sets the minimum value
     */
    public final void setMinimum(double minimum) {
        // Truncates like setStep. A current value below the result is raised to it.
        int minValue = (int) (minimum * 100);
        limits.setMinimum(minValue);

        if (value < minValue) {
            value = minValue;
            updateText();
        }
    }
}
