/*
 * Builds platform Typefaces from font resources, from font entry lists or from content-provider
 * fonts, using the Font and FontFamily builders of API 29. Each of the list-based methods loads
 * every font it can into one FontFamily and skips any font whose load throws IOException. It then
 * uses findBestFont, which ranks fonts with styleDistance, to pick the font that best matches the
 * requested bold and italic bits, and gives the Typeface that font's style. Failures return null
 * instead of throwing, and findBestFontInfo always throws.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class TypefaceBuilderApi29 extends TypefaceBuilderBase {

    /**
     * Maps the BOLD and ITALIC bits of style to weight 400 or 700 and to an upright or italic
     * slant, then scans the family for the lowest styleDistance; on a tie the earlier font is
     * kept, because only a strictly smaller distance replaces it.
     */
    private Font findBestFont(FontFamily fontFamily, int style) {
        // Compute the font style.
        FontStyle requestStyle = new FontStyle(
            (style & Typeface.BOLD) == 0 ? FontStyle.FONT_WEIGHT_NORMAL : FontStyle.FONT_WEIGHT_BOLD,
            (style & Typeface.ITALIC) == 0 ? FontStyle.FONT_SLANT_UPRIGHT : FontStyle.FONT_SLANT_ITALIC);

        // Find closest match.
        Font closestFont = fontFamily.getFont(0);
        // Font 0 seeds the search, and the family always has at least one font because
        // FontFamily.Builder is constructed from a first font.
        int minDistance = styleDistance(requestStyle, closestFont.getStyle());
        for (int i = 1; i < fontFamily.getSize(); ++i) {
            Font font = fontFamily.getFont(i);
            int iDistance = styleDistance(requestStyle, font.getStyle());
            if (iDistance < minDistance) {
                minDistance = iDistance;
                closestFont = font;
            }
        }
        return closestFont;
    }

    /**
     * Each 100 units of weight difference count as 1, integer division drops the remainder, and a
     * slant mismatch adds 2. For example, a request for 700 upright scores 3 + 2 = 5 against a 400
     * italic font and 3 against a 400 upright font, so a wrong slant costs as much as 200 weight
     * units.
     */
    private static int styleDistance(FontStyle s1, FontStyle s2) {
        return Math.abs(s1.getWeight() - s2.getWeight()) / 100 +
            (s1.getSlant() == s2.getSlant() ? 0 : 2);
    }

    /**
     * Loads each entry of fontInfo.a() as a resource font and drops any entry whose build throws
     * IOException. It returns null when no entry loads or when any other exception is thrown.
     */
    @Override
    public Typeface createFromFontInfo(Context context, androidx.core.content.res.a.c fontInfo,
            Resources resources, int defaultStyle) {
        try {
            androidx.core.content.res.a.d[] entries = fontInfo.a();
            FontFamily.Builder familyBuilder = null;
            for (androidx.core.content.res.a.d entry : entries) {
                Font font = null;
                try {
                    font = new Font.Builder(resources, entry.b())
                            .setWeight(entry.e())
                            .setSlant(entry.f() ? FontStyle.FONT_SLANT_ITALIC
                                    : FontStyle.FONT_SLANT_UPRIGHT)
                            .setTtcIndex(entry.c())
                            .setFontVariationSettings(entry.d())
                            .build();

                    // The first font that loads has to seed FontFamily.Builder through its
                    // constructor, and each later font is added to it.
                    if (familyBuilder == null) {
                        // new familyBuilder
                        familyBuilder = new FontFamily.Builder(font);
                    } else {
                        familyBuilder.addFont(font);
                    }
                } catch (IOException e) {
                    // no-op
                }
            }
            if (familyBuilder == null) {
                return null;
            }
            FontFamily family = familyBuilder.build();
            // defaultStyle only decides which loaded font's style the Typeface reports; every
            // loaded font stays in the family.
            return new Typeface.CustomFallbackBuilder(family)
                    .setStyle(findBestFont(family, defaultStyle).getStyle())
                    .build();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Follows the same flow as createFromFontInfo, but reads each font from a file descriptor that
     * is opened read-only through the ContentResolver, with cancellationSignal passed to the open
     * call.
     */
    @Override
    public Typeface createFromFontInfoArray(Context context,
            CancellationSignal cancellationSignal, androidx.core.provider.g.b[] fonts, int defaultStyle) {
        ContentResolver resolver = context.getContentResolver();
        try {
            FontFamily.Builder familyBuilder = null;
            for (androidx.core.provider.g.b fontInfo : fonts) {
                Font font = null;
                // try-with-resources closes the descriptor once the font has been built, and also
                // on the continue path and when IOException is thrown.
                try (ParcelFileDescriptor pfd =
                        resolver.openFileDescriptor(fontInfo.d(), "r", cancellationSignal)) {
                    // openFileDescriptor may return null, and in that case the font is skipped.
                    if (pfd == null) {
                        continue;
                    }
                    font = new Font.Builder(pfd)
                            .setWeight(fontInfo.e())
                            .setSlant(fontInfo.f() ? FontStyle.FONT_SLANT_ITALIC
                                    : FontStyle.FONT_SLANT_UPRIGHT)
                            .setTtcIndex(fontInfo.c())
                            .build();

                    if (familyBuilder == null) {
                        // new familyBuilder
                        familyBuilder = new FontFamily.Builder(font);
                    } else {
                        familyBuilder.addFont(font);
                    }
                } catch (IOException e) {
                    // no-op
                }
            }
            if (familyBuilder == null) {
                return null;
            }
            FontFamily family = familyBuilder.build();
            return new Typeface.CustomFallbackBuilder(family)
                    .setStyle(findBestFont(family, defaultStyle).getStyle())
                    .build();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds a family with a single font from the resource id; path and style are not used, and
     * the Typeface takes the font's own style.
     */
    @Override
    public Typeface createFromResourceFile(Context context, Resources resources, int id,
            String path, int style) {
        try {
            final Font font = new Font.Builder(resources, id).build();
            final FontFamily family = new FontFamily.Builder(font).build();
            return new Typeface.CustomFallbackBuilder(family)
                .setStyle(font.getStyle())
                .build();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Always throws a RuntimeException, whatever the arguments.
     */
    @Override
    protected androidx.core.provider.g.b findBestFontInfo(androidx.core.provider.g.b[] fonts, int style) {
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }
}
