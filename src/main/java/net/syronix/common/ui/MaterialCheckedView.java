package net.syronix.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;

import unnamed.TypefaceCache;

/**
 * Checked text view that toggles itself when clicked and takes its typeface from TypefaceCache.
 */
public class MaterialCheckedView extends CheckedTextView
        implements View.OnClickListener{

    private int typefaceStyle = Typeface.BOLD;

    public MaterialCheckedView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public MaterialCheckedView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(final Context context, final AttributeSet attrs) {

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, net.syronix.metatrader4.R.styleable.MaterialCheckedView);
            // Read from the style attribute, though the field is not used by this class.
            typefaceStyle = array.getInteger(0, typefaceStyle);
            array.recycle();

        }
        setOnClickListener(this);
    }

    @Override
    public void setTypeface(final Typeface tf, final int style) {
        // Fonts loaded by TypefaceCache for the style take precedence; the platform typeface is used
        // only when none loads.
        final Typeface typeface = TypefaceCache.getTypeface(style, getContext());
        if (typeface != null) {
            super.setTypeface(typeface);
        } else {
            super.setTypeface(tf, style);
        }
    }

    @Override
    public void onClick(View v) {
        toggle();
    }
}
