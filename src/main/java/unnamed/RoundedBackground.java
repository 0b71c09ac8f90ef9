package unnamed;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * A popup background: a rounded rectangle in the colour resource (white for 0), edged with a thin
 * grey border of the shadow width, with the content inset by the padding.
 */
public class RoundedBackground extends GradientDrawable {

    public RoundedBackground(Resources resources, int colorRes, float shadow, float cornerRadius, float padding) {
        // A colour resource of 0 means no colour was given, so white is used.
        setColor(colorRes != 0 ? resources.getColor(colorRes, null) : Color.WHITE);
        setCornerRadius(cornerRadius);
        // At least 1 pixel, so a shadow under 0.5 still draws an edge; 0x33000000 is black at 20%
        // alpha.
        setStroke(Math.max(1, Math.round(shadow)), 0x33000000);
        int inset = Math.round(padding);
        setPadding(inset, inset, inset, inset);
    }
}
