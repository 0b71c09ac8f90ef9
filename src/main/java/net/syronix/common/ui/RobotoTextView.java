package net.syronix.common.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.TypefaceCache;

/**
 * Text view that takes its font from TypefaceCache and retries measuring if measuring throws.
 */
public class RobotoTextView extends TextView {

    public RobotoTextView(final Context context) {
        super(context);
    }

    public RobotoTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

	public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec ) {
        // measuring may fail for some ellipsized content; retry without ellipsizing
        try {
            super.onMeasure( widthMeasureSpec, heightMeasureSpec );
        }catch (ArrayIndexOutOfBoundsException e){
            // Turning off ellipsizing changes the view for good, so the text may be cut off
            // instead of shown with an ellipsis.
            setEllipsize( null );
            super.onMeasure( widthMeasureSpec, heightMeasureSpec );
        }
    }


    @Override
    public void setTypeface(final Typeface tf, final int style) {
        // When TypefaceCache has a font for the style, it is used and the style argument is not
        // applied.
        final Typeface typeface = TypefaceCache.getTypeface(style, getContext());
        if (typeface != null) {
            super.setTypeface(typeface);
        } else {
            super.setTypeface(tf, style);
        }
    }
}
