/*
 * Combines a label and an EditText, inflated from text_input, into one input field configured from
 * the leftHint, rightHint and inputType attributes. The chosen input type is remembered, so
 * setEnabled can switch the editor to TYPE_NULL while disabled and restore the type on enable.
 * Tapping the label focuses the editor and opens the soft keyboard. The entered text survives
 * state save and restore through a parcelable that wraps the superclass state.
 */
package net.syronix.channels;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;


public class TextInput extends FrameLayout {
    private static class SavedState extends BaseSavedState {
        String savedText;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Reads must follow the order of writeToParcel: superclass state first, then the text
            // string.
            savedText = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(savedText);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public TextInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUi(context);
        readAttributes(context, attrs);
    }

    public TextInput(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUi(context);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TextInput, 0, 0);
        try {
            String leftHint = arr.getString(R.styleable.TextInput_leftHint);
            String rightHint = arr.getString(R.styleable.TextInput_rightHint);
            // Without the attribute the field falls back to plain text input. setInputType also
            // stores the value for later re-enabling.
            int inputType = arr.getInteger(R.styleable.TextInput_inputType, InputType.TYPE_CLASS_TEXT);

            hintView.setText(leftHint);
            inputView.setHint(rightHint);
            setInputType(inputType);
        } finally {
            // The typed array is recycled in finally so it is returned even if applying an
            // attribute throws.
            arr.recycle();
        }
    }

    private void setupUi(Context context) {
        View.inflate(context, R.layout.text_input, this);

        inputView = findViewById(R.id.value);
        hintView = findViewById(R.id.hint);
        if (hintView != null) {
            hintView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every action other than ACTION_UP returns true, which keeps the gesture
                    // coming to this listener until the finger lifts. The up event itself returns
                    // false.
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_UP: {
                            if (inputView != null) {
                                inputView.requestFocus();
                                InputMethodManager imm = (InputMethodManager) hintView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                // The keyboard request is skipped when the system service is
                                // unavailable.
                                if (imm != null) {
                                    imm.showSoftInput(inputView, 0);
                                }
                            }
                            break;
                        }
                        default:
                            return true;
                    }
                    return false;
                }
            });
        }
    }

    public void addTextWatcher(TextWatcher w) {
        inputView.addTextChangedListener(w);
    }

    public CharSequence getText() {
        // An empty string is returned when the layout has no value view, so callers never receive
        // null from this method.
        return inputView != null ? inputView.getText() : "";
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state was produced by onSaveInstanceState below. The saved text is
        // applied after the superclass restore.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState);
        setText(savedState.savedText);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        CharSequence txt = getText();
        if (txt != null) ss.savedText = txt.toString();
        return ss;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (inputView != null) {
            if (!enabled) {
                // Switching to TYPE_NULL removes the keyboard for the disabled field. Enabling
                // restores the type last given to setInputType, which is not necessarily what the
                // editor had.
                inputView.setInputType(InputType.TYPE_NULL);
                inputView.setEnabled(false);
            } else {
                inputView.setEnabled(true);
                inputView.setInputType(inputType);
            }
        }
    }

    public void setFilters(InputFilter[] filters) {
        if (inputView != null) {
            inputView.setFilters(filters);
        }
    }

    public void setInputType(int type) {
        inputType = type;
        if (inputView != null) inputView.setInputType(inputType);
    }

    public void setLeftHint(CharSequence text) {
        if (hintView != null) {
            hintView.setText(text);
        }
    }

    public void setMaxLengthFilter(int max) {
        // Replaces every existing filter with the single length filter; for example, max 10 cuts
        // input to 10 characters.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }

    public void setRightHint(CharSequence hint) {
        inputView.setHint(hint);
    }

    public void setText(CharSequence text) {
        if (inputView != null) {
            inputView.setText(text);
        }
    }

    public void setValueColor(int color) {
        inputView.setTextColor(color);
    }

    private EditText inputView = null;
    private TextView hintView = null;
    /**
     * Holds the last type passed to setInputType, which setEnabled(true) reapplies.
     */
    private int inputType = 0;
}
