/*
 * Shows a hint label and a value text inflated from value_field. Both are filled from the hint and
 * value attributes, or later through setHint and setText. Child state restore is suppressed, so
 * the displayed text comes only from attributes and code.
 */
package net.syronix.channels;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;


public class ValueField extends FrameLayout {
    public ValueField(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateViews();
        readAttributes(context, attrs);
    }

    public ValueField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateViews();
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ValueField, 0, 0);
        try {
            String hint = arr.getString(R.styleable.ValueField_hint);
            String value = arr.getString(R.styleable.ValueField_value);

            setHint(hint);
            // A missing attribute passes null, which leaves the value text empty.
            setText(value);
        } finally {
            arr.recycle();
        }
    }

    private void inflateViews() {
        View.inflate(getContext(), R.layout.value_field, this);
        hintView = findViewById(R.id.hint);
        valueView = findViewById(R.id.value);
        View divider = findViewById(R.id.divider);
        // The View constructor has already applied any XML background, so a field given its own
        // background clears the divider's background.
        if (divider != null && getBackground() != null) {
            divider.setBackground(null);
        }
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Child views keep the values set in code instead of restored ones
    }

    public void setHint(CharSequence text) {
        // Both setters do nothing if the layout lacks the matching view.
        if (hintView != null) {
            hintView.setText(text);
        }
    }

    public void setText(CharSequence text) {
        if (valueView != null) {
            valueView.setText(text);
        }
    }

    private TextView hintView;
    private TextView valueView;
}
