package net.syronix.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.syronix.metatrader4.R;

import unnamed.AttrIdTable;

// Record that can be used to edit some text value.
// In contrast to the standard EditText field has label displayed on the left side.
public class TextInput extends FrameLayout {

  private EditText  valueEdit = null;
  private TextView  hintView = null;

  /**
   * Remembered even while disabled, so setEnabled(true) can restore it after setEnabled(false)
   * forced TYPE_NULL on the field.
   */
  private int       inputType = InputType.TYPE_NULL;

  public TextInput(Context context, AttributeSet attrs) {
    super(context, attrs);

    setupUi(context);
    applyAttrs(context, attrs);
  }

  public TextInput(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    setupUi(context);
    applyAttrs(context, attrs);
  }

  // Read attributes from the given set and apply them to the corresponding views.
  private void applyAttrs(Context context, AttributeSet attrs) {
    // Indices 0, 1 and 2 read below follow the order of ids in attrIds156. Reordering that table
    // changes which attribute each index returns.
    final TypedArray array = context.obtainStyledAttributes(attrs, AttrIdTable.attrIds156, 0, 0);
    try {
      String left  = array.getString(0);
      String right = array.getString(1);
      // A missing attribute keeps the input type declared on the value field in the layout.
      int    type  = array.getInteger(2, valueEdit.getInputType());

      hintView.setText(left);
      valueEdit.setHint(right);

      // Goes through setInputType so the value is also stored for later setEnabled(true) calls.
      setInputType(type);
    }
    finally {
      array.recycle();
    }
  }

  // Create internal UI components. Touching the left label moves focus to the value and shows the keyboard.
  private void setupUi(Context context) {
    inflate(context, R.layout.record_text_input, this);

    valueEdit = (EditText) findViewById(R.id.value);

    hintView  = (TextView) findViewById(R.id.hint);
    if (hintView != null) {
      hintView.setOnTouchListener(new OnTouchListener() {
        @Override
        public boolean onTouch (View v, MotionEvent event) {
          if (valueEdit != null) {
            valueEdit.requestFocus();

            InputMethodManager imm = (InputMethodManager) hintView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
              imm.showSoftInput(valueEdit, 0);
            }
          }
          // Returning false leaves the touch unconsumed, so the label's normal touch handling
          // still runs after focus moves.
          return false;
        }
      });
    }
  }

  // Get current user text input.
  public CharSequence getText() {
    if (valueEdit == null) {
      // Empty text when the layout has no value field, so callers never get null.
      return "";
    }
    return valueEdit.getText();
  }

  // Set enabled state. When TextInput is disabled set the null input type on the input.
  // Otherwise set the value stored from the last setInputType() call.
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);

    if (valueEdit != null) {
      if (!enabled) {
        valueEdit.setInputType(InputType.TYPE_NULL);
        valueEdit.setEnabled(false);
      } else {
        valueEdit.setEnabled(true);
        valueEdit.setInputType(inputType);
      }
    }
  }

  // Set new input filters for this record.
  public void setFilters(InputFilter[] filters) {
    if (valueEdit != null) {
      valueEdit.setFilters(filters);
    }
  }

  // Set a new input type of the value.
  public void setInputType(int type) {
    // Stored even if there is no value field.
    inputType = type;
    if (valueEdit != null) {
      valueEdit.setInputType(type);
    }
  }

  // Update the text of the left description.
  public void setLeftHint(CharSequence hint) {
    if (hintView != null) {
      hintView.setText(hint);
    }
  }

  // Update the hint displayed when the edited value is empty.
  public void setRightHint(CharSequence hint) {
    valueEdit.setHint(hint);
  }

  // Update the value of the input.
  public void setText(CharSequence text) {
    if (valueEdit != null) {
      valueEdit.setText(text);
    }
  }
}
