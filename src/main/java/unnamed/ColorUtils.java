/*
 * Resolves theme color attributes into color ints or ColorStateLists, and blends colors.
 * Resolution goes through ThemeAttrs, then resolveColor or toColorStateList, which prefer a
 * resource id and otherwise fall back to the inline data. The lenient variants return a
 * caller-given default when the attribute does not resolve. The by-name and view variants use
 * ThemeAttrs.resolveOrThrow calls instead.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

public class ColorUtils {
    public static int withAlpha(int color, int alpha) {
        // Scales the existing alpha instead of replacing it. For example, a color with alpha 128
        // and alpha 128 gives 128*128/255 = 64 after integer division.
        return ColorHelper.setAlpha(color, Color.alpha(color) * alpha / 255);
    }

    public static int resolveColorAttr(Context context, int attr, int defVal) {
        TypedValue typedValue = ThemeAttrs.resolve(context, attr);

        if (typedValue != null) {
            return resolveColor(context, typedValue);
        }
        return defVal;
    }

    public static int resolveColorAttrByName(Context context, int attr, String defColorResName) {
        return resolveColor(context, ThemeAttrs.resolveOrThrow(context, attr, defColorResName));
    }

    public static int getColorOfAttr(View view, int attr) {
        return resolveColor(view.getContext(), ThemeAttrs.resolveOrThrowForView(view, attr));
    }

    public static int resolveViewColorAttr(View view, int attr, int defVal) {
        return resolveColorAttr(view.getContext(), attr, defVal);
    }

    public static ColorStateList resolveColorStateListOr(Context ctx, int attrResId, ColorStateList def) {
        TypedValue typedValue = ThemeAttrs.resolve(ctx, attrResId);

        ColorStateList result;
        if (typedValue != null) {
            result = toColorStateList(ctx, typedValue);
        } else {
            result = null;
        }
        // def is also used when resolution yields a null list.
        return result != null ? result : def;
    }

    public static ColorStateList getColorStateListAttr(Context context, int attr) {
        TypedValue typedValue = ThemeAttrs.resolve(context, attr);

        if (typedValue == null) {
            return null;
        }
        int resourceId = typedValue.resourceId;
        // Unlike toColorStateList, inline data of 0 gives null here, not a list for color 0.
        if (resourceId != 0) {
            return ContextCompat.getColorStateList(context, resourceId);
        }
        int data = typedValue.data;
        if (data != 0) {
            return ColorStateList.valueOf(data);
        }
        return null;
    }

    public static boolean isLightColor(int color) {
        // The int 0 is never treated as light; any other color is light when its luminance is
        // above 0.5.
        return color != 0 && ColorHelper.luminance(color) > 0.5;
    }

    public static int blendColors(int bgColor, int fgColor) {
        // Places fgColor over bgColor; the arguments are swapped into the order composite expects.
        return ColorHelper.composite(fgColor, bgColor);
    }

    public static int blendWithAlpha(int bgColor, int fgColor, float alpha) {
        // The foreground alpha is first scaled by the fraction. For example, alpha 200 with 0.5
        // becomes 100, and that color is then placed over bgColor.
        int newAlpha = Math.round(Color.alpha(fgColor) * alpha);
        return blendColors(bgColor, ColorHelper.setAlpha(fgColor, newAlpha));
    }

    public static int blendAttrColors(View view, int avToOnAttr, int avToOffAttr, float fraction) {
        // The first attribute gives the background and the second the foreground, whose alpha is
        // scaled by fraction.
        return blendWithAlpha(getColorOfAttr(view, avToOnAttr), getColorOfAttr(view, avToOffAttr), fraction);
    }

    private static int resolveColor(Context ctx, TypedValue typedValue) {
        // A non-zero resourceId wins; otherwise data holds the color value itself.
        int resourceId = typedValue.resourceId;

        if (resourceId != 0) {
            return ContextCompat.getColor(ctx, resourceId);
        }
        return typedValue.data;
    }

    private static ColorStateList toColorStateList(Context ctx, TypedValue typedValue) {
        int resourceId = typedValue.resourceId;

        if (resourceId != 0) {
            return ContextCompat.getColorStateList(ctx, resourceId);
        }
        return ColorStateList.valueOf(typedValue.data);
    }
}
