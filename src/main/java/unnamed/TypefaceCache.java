/*
 * Lazily loads five bundled asset fonts, addressed by their position in FONTS, and keeps each
 * loaded Typeface in that array for later calls. Out-of-range ids, a null context or AssetManager,
 * and RuntimeExceptions during loading all give null.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public class TypefaceCache {
    private static class FontEntry {
        final String path;
        final Typeface typeface;

        FontEntry(String path, Typeface typeface) {
            this.path = path;
            this.typeface = typeface;
        }
    }

    /**
     * The index is the fontId: 0 is Roboto-Regular and 4 is Avenir-Regular.
     */
    private static final FontEntry[] FONTS = new FontEntry[]{
            new FontEntry("fonts/Roboto-Regular.ttf", null),
            new FontEntry("fonts/Roboto-Bold.ttf", null),
            new FontEntry("fonts/RobotoCondensed-Regular.ttf", null),
            new FontEntry("fonts/RobotoCondensed-Bold.ttf", null),
            new FontEntry("fonts/Avenir-Regular.ttf", null)
    };

    public static Typeface getTypeface(int fontId, Context context) {
        if (context == null) {
            return null;
        }

        if (fontId >= 0 && fontId < FONTS.length && FONTS[fontId].typeface != null)
            return FONTS[fontId].typeface;

        return loadTypeface(fontId, context.getAssets());
    }

    public static Typeface loadTypeface(int fontId, AssetManager assets) {
        // With five entries, fontId 5 or -1 returns null.
        if (fontId < 0 || fontId >= FONTS.length)
            return null;

        final FontEntry entry = FONTS[fontId];
        if (entry.path == null || assets == null)
            return null;

        if (entry.typeface == null) {
            try {
                // createFromAsset throws a RuntimeException for an unreadable asset. The catch
                // returns null and leaves the slot empty, so the next call tries again.
                final Typeface result = Typeface.createFromAsset(assets, entry.path);
                FONTS[fontId] = new FontEntry(entry.path, Typeface.createFromAsset(assets, entry.path));
                return result;
            } catch (RuntimeException ex) {
                return null;
            }
        }

        return entry.typeface;
    }
}
