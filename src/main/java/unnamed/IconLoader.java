package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import net.syronix.metatrader4.R;

/**
 * Loads toolbar and menu icons tinted for the context's theme. Returns null when the context or
 * the drawable is missing, which MenuItem.setIcon and the views accept.
 */
public class IconLoader {
    private final Context context;

    public IconLoader(Context context) {
        this.context = context;
    }

    /** An icon in the toolbar icon colours (toolbar_icon_selector), which also dim it when disabled. */
    public Drawable getIcon(int drawableRes) {
        return getTintedIcon(drawableRes, R.color.toolbar_icon_selector);
    }

    /** The icon, mutated so the tint stays on this copy, tinted with the colour or colour list. */
    public Drawable getTintedIcon(int drawableRes, int colorRes) {
        if (context == null) {
            return null;
        }
        Drawable drawable;
        try {
            // An unknown id throws here and is treated like a missing drawable.
            drawable = context.getDrawable(drawableRes);
        } catch (Resources.NotFoundException e) {
            return null;
        }
        if (drawable == null) {
            return null;
        }
        // Drawables from one resource share state; without mutate the tint would also change every
        // other icon loaded from it.
        drawable = drawable.mutate();
        try {
            // A colour list lets the tint follow the view's state, such as disabled; a single
            // colour resource gives a one-colour list.
            ColorStateList tint = context.getColorStateList(colorRes);
            drawable.setTintList(tint);
        } catch (Resources.NotFoundException e) {
            // an unknown colour leaves the icon as drawn
        }
        return drawable;
    }
}
