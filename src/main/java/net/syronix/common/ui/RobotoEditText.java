package net.syronix.common.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import unnamed.TypefaceCache;

/**
 * Edit text whose typeface comes from TypefaceCache for the requested style, falling back to the
 * platform font.
 */
public class RobotoEditText extends EditText {

	public RobotoEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RobotoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setTypeface(final Typeface tf, final int style) {
		final Typeface typeface = TypefaceCache.getTypeface(style, getContext());
		if (typeface != null) {
			super.setTypeface(typeface);
		} else {
			super.setTypeface(tf, style);
		}
    }
}
