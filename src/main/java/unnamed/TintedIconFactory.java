/*
 * Loads a drawable, mutates it and tints it with the theme's colorControlNormal; returns null when
 * the resource gives no drawable.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Makes toolbar menu icons tinted with the theme's control colour.
 */
public class TintedIconFactory {
    private final Context context;

    public TintedIconFactory(Context context) {
        this.context = context;
    }

    public Drawable create(int drawableRes) {
        Drawable drawable = context.getDrawable(drawableRes);
        if (drawable == null) {
            return null;
        }
        // Mutating gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        drawable = drawable.mutate();
        TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.colorControlNormal });
        try {
            if (a.hasValue(0)) {
                drawable.setTintList(a.getColorStateList(0));
            }
        } finally {
            // The TypedArray is recycled even if reading the colour throws.
            a.recycle();
        }
        return drawable;
    }
}
