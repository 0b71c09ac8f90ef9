/*
 * Prepares the bitmaps a native OpenGL chart engine needs and forwards GLSurfaceView callbacks to
 * it. When a surface is created, the maximum texture size is read first and the native side is
 * initialized with the stored render mode. buildResources then rasterizes a fixed set of 75 glyphs
 * into one texture atlas and a centered background banner, and passes both to native code as
 * direct pixel buffers. The atlas is kept in an Alphabet so later surfaces re-upload it without
 * drawing again. Size and frame callbacks go straight to native resize and drawFrame.
 */
package net.syronix.metatrader4.terminal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.tools.Journal;

import unnamed.RoundingUtils;

public class ChartRenderer implements GLSurfaceView.Renderer {
    private Alphabet alphabet;
    private volatile Context context;
    /**
     * Font scale stays 1.0 until buildAlphabet sets it to the display density, and createTextPaint
     * multiplies its 12 px base size by it, giving 24 px at density 2.0.
     */
    private float scale;
    /**
     * Passed to native setup in onSurfaceCreated, so setRenderMode must be called before the
     * surface is created to apply to that surface.
     */
    private int renderMode;
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Zero until onSurfaceCreated queries GL_MAX_TEXTURE_SIZE. While it is below 64,
     * findTextureSize fails and no atlas is built, so the buildResources call in the constructor
     * only sets scale and loads the banner.
     */
    private int maxTextureSize;
    private final int minTextureSize;

    /**
     * CPU-side copy of the glyph atlas and its metrics; upload sends it to native code again,
     * which is how buildAlphabet reuses it on a new surface.
     */
    private class Alphabet {
        public final String chars;
        public final ByteBuffer pixels;
        public final int width;
        public final int height;
        public final byte[] charWidths;
        public final int lineHeight;
        public final int ascent;
        public final float density;

        public Alphabet(String chars, ByteBuffer pixels, int width, int height, byte[] charWidths, int lineHeight, int ascent, float density) {
            this.chars = chars;
            this.pixels = pixels;
            this.width = width;
            this.height = height;
            this.charWidths = charWidths;
            this.lineHeight = lineHeight;
            this.ascent = ascent;
            this.density = density;
        }

        public void upload() {
            setAlphabet(chars, pixels, charWidths, width, height, lineHeight, ascent, density);
        }
    }

    private native boolean drawFrame();

    private native void onSurfaceCreated(int mode);

    private native void resize(int w, int h);

    public native void shutdownGl();

    private native void setAlphabet(String chars, Object pixels, byte[] charWidths, int width, int height, int lineHeight, int ascent, float density);

    private native void setBanner(Object pixels, int w, int h);

    protected ChartRenderer(Context context) {
        scale = 1.0F;
        surfaceWidth = 0;
        surfaceHeight = 0;
        maxTextureSize = 0;
        minTextureSize = 64;
        alphabet = null;
        this.context = null;
        setContext(context);
        buildResources();
    }

    /**
     * Each side is replaced by 1 shifted left by one more than RoundingUtils.log2 of it when that
     * value is larger, so the source image fits inside; returns null instead of throwing when the
     * bitmap cannot be allocated.
     */
    private Bitmap createPowerOfTwoBitmap(int w, int h) {
        int k = 1 << (RoundingUtils.log2(h) + 1);
        if (k > h) {
            h = k;
        }
        int k2 = 1 << (RoundingUtils.log2(w) + 1);
        w = k2 > w ? k2 : w;

        try {
            Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            return result;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private void buildAlphabet(float density) {
        // An existing atlas is only re-uploaded, so glyphs are not measured or drawn again and a
        // later density change does not rebuild them.
        if (alphabet != null) {
            alphabet.upload();
            return;
        }
        byte[] letterSizes = new byte[75];
        int[] textureSize = new int[2];
        scale = density;
        Paint textPaint = createTextPaint();
        int lineHeight = (int) (-textPaint.ascent() + textPaint.descent());
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setColor(-1);
        for (int i = 0; i < 75; i++) {
            // Each glyph width is measured, padded by one pixel and truncated into a byte, so the
            // packing below works on integer widths.
            letterSizes[i] = (byte) (textPaint.measureText(" $#%()+,-./0123456789:ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz\u00b0", i, i + 1) + 1.0f);
        }

        if (!findTextureSize(lineHeight, letterSizes, textureSize)) {
            return;
        }

        Journal.add("GL", "Texture size: " + textureSize[0] + "x" + textureSize[1]);
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(textureSize[0], textureSize[1], Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Journal.add("GL", "Create alphabet failed");
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.drawARGB(0, 0, 0, 0);
        float drawPos = 2.0f;
        float y = textPaint.ascent();
        for (int i2 = 0; i2 < 75; i2++) {
            // Glyphs are packed left to right from x = 2; one that would pass the texture width
            // starts a new row lineHeight lower, with y holding the negated baseline of the
            // current row.
            if (letterSizes[i2] + drawPos > textureSize[0]) {
                y -= lineHeight;
                drawPos = 2.0f;
            }
            canvas.drawText(" $#%()+,-./0123456789:ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz\u00b0", i2, i2 + 1, drawPos, -y, textPaint);
            drawPos += letterSizes[i2];
        }
        try {
            ByteBuffer pixels = ByteBuffer.allocateDirect(bitmap.getWidth() * bitmap.getHeight() * 4);
            bitmap.copyPixelsToBuffer(pixels);
            bitmap.recycle();
            // The direct pixel buffer is kept in the Alphabet so a recreated surface can receive
            // the same pixels through upload.
            if (alphabet == null) {
                alphabet = new Alphabet(" $#%()+,-./0123456789:ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz\u00b0", pixels, bitmap.getWidth(), bitmap.getHeight(), letterSizes, lineHeight, (int) (-y), density);
            }
            alphabet.upload();
        } catch (OutOfMemoryError e) {
            bitmap.recycle();
        }
    }

    /**
     * Searches power-of-two sizes from 64 up to maxTextureSize for the first width and height that
     * hold all glyphs. Candidates advance alternately as 64x64, 64x128, 128x128, 128x256 and so
     * on, so the width never exceeds the height. A candidate needs the square of its height side
     * to cover the summed glyph area, and a simulated row packing must then end with space left in
     * both directions. On success the size goes to textureSize[0] and [1]; otherwise both become
     * 0.
     */
    private boolean findTextureSize(float fontHeight, byte [] letterSizes, int [] textureSize) {
        if (maxTextureSize < 64) {
            return false;
        }
        // Count of sizes from 64 to the maximum: for 4096 it is log2(4096 / 64) + 1 = 7, giving
        // 64, 128, up to 4096.
        int totalSteps = (int) ((Math.log(maxTextureSize) - Math.log(64.0)) / Math.log(2.0)) + 1;
        float [] widths = new float[totalSteps];
        float [] heights = new float[totalSteps];

        for (int i = 0; i < totalSteps; i++)
            widths[i] = heights[i] = (float) Math.pow(2.0, Math.log(64.0) / Math.log(2.0) + i);

        float textureArea = 0;
        for (int i = 0; i < letterSizes.length; i++)
            textureArea += fontHeight * letterSizes[i];

        for (int heightPass = 0, widthPass = 0; heightPass < totalSteps && widthPass < totalSteps; ) {
            if (widths[heightPass] * heights[heightPass] >= textureArea) {
                // remaining space in the current row and remaining height below it
                float rowSpace = widths[widthPass] - 2.0f;
                float iHeight = heights[heightPass] - fontHeight;
                for (int i = 0; i < letterSizes.length; i++) {
                    rowSpace -= letterSizes[i];
                    if (rowSpace < 0f) {
                        // The glyph that overflowed opens the next row, so its width is charged to
                        // the new row along with the 2-pixel left margin.
                        rowSpace = widths[widthPass] - letterSizes[i] - 2.0f;
                        iHeight -= fontHeight;
                        if (iHeight < 0f)
                            break;
                    }
                }
                if (iHeight > 0f && rowSpace > 0f) {
                    textureSize[0] = (int) widths[widthPass];
                    textureSize[1] = (int) heights[heightPass];
                    return true;
                }
            }
            if (widthPass < heightPass)
                widthPass++;
            else
                heightPass++;
        }
        textureSize[0] = textureSize[1] = 0;
        return false;
    }

    /**
     * Draws the background drawable centered into a bitmap whose sides come from
     * createPowerOfTwoBitmap and hands native-order pixels to setBanner; each exit path recycles
     * the bitmaps created so far.
     */
    private void loadBanner() {
        if (context == null)
            return;
        Bitmap bgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_background_charts);
        if (bgBitmap == null)
            return;
        int originalWidth = bgBitmap.getWidth();
        int originalHeight = bgBitmap.getHeight();
        Bitmap textBitmap = createPowerOfTwoBitmap(bgBitmap.getWidth(), bgBitmap.getHeight());
        if (textBitmap == null) {
            bgBitmap.recycle();
            return;
        }
        int textWidth = textBitmap.getWidth();
        int textHeight = textBitmap.getHeight();
        Canvas canvas = new Canvas(textBitmap);
        // Integer halves of the padding center the image; for a 100x60 source in a 128x64 bitmap
        // the offset is (14, 2).
        canvas.drawBitmap(bgBitmap, (textWidth - originalWidth) / 2, (textHeight - originalHeight) / 2, new Paint());
        bgBitmap.recycle();
        int size = textWidth * textHeight * 4;
        try {
            ByteBuffer pixels = ByteBuffer.allocateDirect(size);
            pixels.order(ByteOrder.nativeOrder());
            textBitmap.copyPixelsToBuffer(pixels);
            textBitmap.recycle();
            ChartRenderer.this.setBanner(pixels, textWidth, textHeight);
        } catch (OutOfMemoryError e) {
            textBitmap.recycle();
        }
    }

    public Paint createTextPaint() {
        float fontSize = scale * 12.0f;
        Paint textPaint = new Paint();
        textPaint.setTextSize(fontSize);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setColor(-1);
        textPaint.setAntiAlias(true);
        return textPaint;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    /**
     * Re-sends the last size reported by onSurfaceChanged, and does nothing until both sides are
     * known.
     */
    public void applySurfaceSize() {
        if (surfaceWidth != 0 && surfaceHeight != 0)
            resize(surfaceWidth, surfaceHeight);
    }

    /**
     * A NullPointerException while building the atlas returns before the banner is loaded, while a
     * null Resources or DisplayMetrics only skips the atlas and still loads the banner.
     */
    public void buildResources() {
        try {
            if (context == null)
                return;
            Resources res = context.getResources();
            if (res != null) {
                DisplayMetrics metrics = res.getDisplayMetrics();
                if (metrics != null)
                    buildAlphabet(metrics.density);
            }
        } catch (NullPointerException e) {
            return;
        }
        loadBanner();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        drawFrame();
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        resize(width, height);
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        IntBuffer maxtex = IntBuffer.allocate(1);
        // Read before native setup and buildResources because findTextureSize needs it to choose
        // an atlas size.
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxtex);
        maxTextureSize = maxtex.get(0);
        onSurfaceCreated(renderMode);
        buildResources();
    }
}
