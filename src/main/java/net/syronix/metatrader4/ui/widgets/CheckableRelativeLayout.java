/*
 * Makes a RelativeLayout usable as a Checkable by passing the check state to its child view with
 * the id check_mark. Each of the three Checkable methods looks that child up again on every call
 * and forwards to it, so the layout keeps no state of its own. Without such a child, setting and
 * toggling do nothing and the state reads as unchecked.
 */
package net.syronix.metatrader4.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import net.syronix.metatrader4.R;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
  //+------------------------------------------------------------------+
  //| Constructor                                                      |
  //+------------------------------------------------------------------+
  public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
  public CheckableRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  //+------------------------------------------------------------------+
  //| Make the child check mark checked or not                         |
  //+------------------------------------------------------------------+
  @Override
  public void setChecked(boolean checked) {
    // The found view must implement Checkable, or this cast throws ClassCastException.
    final Checkable checkMark = (Checkable) findViewById(R.id.check_mark);
    if (checkMark != null) {
      checkMark.setChecked(checked);
    }
  }
  //+------------------------------------------------------------------+
  //| Check child check mark state                                     |
  //+------------------------------------------------------------------+
  @Override
  public boolean isChecked() {
    final Checkable checkMark = (Checkable) findViewById(R.id.check_mark);
    // A missing check mark reads as false rather than failing.
    return (checkMark != null) && checkMark.isChecked();
  }
  //+------------------------------------------------------------------+
  //| Toggle child check mark state                                    |
  //+------------------------------------------------------------------+
  @Override
  public void toggle() {
    // Toggling flips only the child's state, so isChecked sees the new value on the next lookup.
    final Checkable checkMark = (Checkable) findViewById(R.id.check_mark);
    if (checkMark != null) {
      checkMark.toggle();
    }
  }
}
