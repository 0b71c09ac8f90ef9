/*
 * Draws a circle or a rounded square filling its bounds. When it holds a live bitmap, the picture
 * is scaled to cover the bounds, centred, and painted through a shader, so drawShape clips it to
 * the same shape. Otherwise it draws a coloured shape with an uppercase letter centred on it.
 * Intrinsic width and height are both 40dp.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Round avatar showing one letter on a colour chosen from a key (the mail subject), so the same
 * key always gets the same colour.
 */
public class LetterAvatarDrawable extends Drawable {
    private static final int[] COLORS = {
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF9575CD, 0xFF7986CB, 0xFF64B5F6,
            0xFF4FC3F7, 0xFF4DD0E1, 0xFF4DB6AC, 0xFF81C784, 0xFFAED581, 0xFFFFB74D,
            0xFFFF8A65, 0xFFA1887F, 0xFF90A4AE};

    private final String letter;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private final int size;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private boolean roundRect;

    public LetterAvatarDrawable(Context context, String letter, String key) {
        // A null letter becomes empty, and draw then paints only the coloured shape.
        this.letter = letter == null ? "" : letter.toUpperCase();
        // Masking the sign bit keeps a negative hash from giving a negative index. A hash of -5
        // masks to 2147483643, and 2147483643 % 15 gives colour 3. A null key takes the first
        // colour.
        int index = key == null ? 0 : (key.hashCode() & 0x7fffffff) % COLORS.length;
        circlePaint.setColor(COLORS[index]);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 40dp is converted to pixels and truncated; at density 2.5 this is 100.
        size = (int) (40 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A chat avatar: the picture when there is one, else the initials on a colour chosen from the
     * name.
     */
    public LetterAvatarDrawable(Context context, String initials, String name, Bitmap bitmap) {
        this(context, initials, name);
        this.bitmap = bitmap;
    }

    /** A picture clipped to the avatar's shape. */
    public LetterAvatarDrawable(Context context, Bitmap bitmap) {
        // With null initials and name, the fallback is the first colour and no letter. It shows
        // only when the bitmap is null or recycled.
        this(context, null, null, bitmap);
    }

    /** The picture, or null for an initials avatar. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Drawn as a circle (the default). */
    public void setCircle() {
        roundRect = false;
        invalidateSelf();
    }

    /** Drawn as a square with rounded corners. */
    public void setRoundRect() {
        roundRect = true;
        invalidateSelf();
    }

    private void drawShape(Canvas canvas, Rect bounds, Paint paint) {
        // The rounded square's corner radius is a third of half the shorter side: 120×120 bounds
        // give a radius of 60 and corners of 20.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        if (roundRect) {
            canvas.drawRoundRect(new RectF(bounds), radius / 3f, radius / 3f, paint);
        } else {
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        // A recycled bitmap can no longer be drawn, so it falls back to the coloured shape, as
        // empty bounds do.
        if (bitmap != null && !bitmap.isRecycled() && !bounds.isEmpty()) {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            // Taking the larger ratio makes the picture cover the bounds. A 200×100 bitmap in
            // 100×100 bounds scales by 1, and the translation moves it left by 50, so its middle
            // shows.
            float scale = Math.max(bounds.width() / (float) bitmap.getWidth(), bounds.height() / (float) bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2f,
                    bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2f);
            shader.setLocalMatrix(matrix);
            bitmapPaint.setShader(shader);
            drawShape(canvas, bounds, bitmapPaint);
            return;
        }
        drawShape(canvas, bounds, circlePaint);
        if (letter.isEmpty()) {
            return;
        }
        // The text size is half the shorter side of the bounds.
        textPaint.setTextSize(radius);
        textPaint.getTextBounds(letter, 0, letter.length(), textBounds);
        // Align.CENTER centres the letter horizontally on x. The baseline is lowered by half the
        // glyph height, so the letter also sits centred vertically.
        canvas.drawText(letter, bounds.exactCenterX(), bounds.exactCenterY() + textBounds.height() / 2f, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        // All three paints take the alpha, so a faded avatar fades its picture and its letter
        // alike.
        circlePaint.setAlpha(alpha);
        bitmapPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        circlePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The corners outside the circle or rounded square are left undrawn, so the drawable is
        // never opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
