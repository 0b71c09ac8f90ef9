// Stands in for the native library libmt4: the chart renderer, clearing the surface in the chart's background colour.
package net.syronix.metatrader4.shadows;

import android.opengl.GLES20;

import net.syronix.metatrader4.terminal.ChartRenderer;
import net.syronix.metatrader4.types.ChartColorInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ChartRenderer.class)
public class ShadowChartRenderer {
    private int width, height;
    private boolean created;

    @Implementation
    protected boolean drawFrame() {
        if (!created) {
            return false;
        }
        final ChartColorInfo colors;
        synchronized (ShadowTerminalHistory.class) {
            colors = ShadowTerminalHistory.colors != null ? ShadowTerminalHistory.colors
                : ShadowTerminalHistory.scheme(ChartColorInfo.SCHEME_BLACK_ON_WHITE, false);
        }
        final int c = colors.background;
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        return true;
    }

    @Implementation
    protected void onSurfaceCreated(int mode) {
        created = true;
    }

    @Implementation
    protected void resize(int w, int h) {
        width = w;
        height = h;
        GLES20.glViewport(0, 0, w, h);
    }

    @Implementation
    protected void shutdownGl() {
        created = false;
    }

    @Implementation
    protected void setAlphabet(String chars, Object pixels, byte[] charWidths, int width, int height, int lineHeight,
                               int ascent, float density) {
    }

    @Implementation
    protected void setBanner(Object pixels, int w, int h) {
    }
}
