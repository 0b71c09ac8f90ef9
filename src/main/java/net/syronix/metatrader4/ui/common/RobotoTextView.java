/*
 * A TextView, constructible in code or from XML, that takes its typeface for a given style from
 * TypefaceProvider.
 */
package net.syronix.metatrader4.ui.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoTextView extends TextView {

  public RobotoTextView(Context context) {
    super(context);
  }

  public RobotoTextView(Context ctx, AttributeSet attrs) {
    super(ctx, attrs);
  }

  public RobotoTextView(Context ctx, AttributeSet attrs, int defStyle) {
    super(ctx, attrs, defStyle);
  }

  /**
   * The caller's Typeface is used only when TypefaceProvider returns null for the requested style,
   * so the provider's face takes precedence whenever it supplies one.
   */
  @Override
  public void setTypeface(Typeface tf, int style) {
    Typeface typeface = TypefaceProvider.getTypeface(style, getContext());
    if (typeface != null) {
      super.setTypeface(typeface);
    } else {
      super.setTypeface(tf, style);
    }
  }
}
