// Stands in for com.google.android.material.textfield.TextInputLayout (Material), on the platform LinearLayout.
package com.google.android.material.textfield;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Holds an EditText child and, when enabled, an error line below it. */
public class TextInputLayout extends LinearLayout {

    private static final int ERROR_COLOR = Color.rgb(0xB0, 0x00, 0x20);

    private EditText editText;
    private TextView errorView;
    private boolean errorEnabled;
    private CharSequence error;

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only the first EditText is kept. Its hint stays inside the field rather than becoming a
        // floating label as in Material, and there is no counter, helper text or end icon here.
        if (child instanceof EditText && editText == null) {
            editText = (EditText) child;
        }
        super.addView(child, index, params);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setErrorEnabled(boolean enabled) {
        if (errorEnabled == enabled) {
            return;
        }
        errorEnabled = enabled;
        if (enabled) {
            errorView = new TextView(getContext());
            errorView.setTextColor(ERROR_COLOR);
            errorView.setVisibility(GONE);
            super.addView(errorView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else {
            error = null;
            removeView(errorView);
            errorView = null;
        }
    }

    /** A non-empty text turns the error line on and shows it; null or empty hides it. */
    public void setError(CharSequence errorText) {
        if (TextUtils.isEmpty(errorText)) {
            error = null;
            if (errorView != null) {
                errorView.setText(null);
                errorView.setVisibility(GONE);
            }
            return;
        }
        setErrorEnabled(true);
        error = errorText;
        errorView.setText(errorText);
        errorView.setVisibility(VISIBLE);
    }

    public CharSequence getError() {
        return errorEnabled ? error : null;
    }
}
