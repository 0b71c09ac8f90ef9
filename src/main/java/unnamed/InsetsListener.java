package unnamed;

import android.view.View;

import android.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Keeps a view clear of the system bars and the keyboard. Mode 1 (the screen's root) pads the view
 * by the bars and by the keyboard's height times factor, so everything inside moves up with the
 * keyboard. Mode 0 (views inside that root) only keeps clear of the side bars, since the root
 * already makes room for the keyboard.
 */
public class InsetsListener implements OnApplyWindowInsetsListener {
    private final View view;
    private final int barTypes;
    private final int imeTypes;
    private final int mode;
    private final float factor;
    private final int paddingLeft;
    private final int paddingTop;
    private final int paddingRight;
    private final int paddingBottom;

    public InsetsListener(View view, int barTypes, int imeTypes, int mode) {
        // A factor of 1 pads by the whole keyboard height.
        this(view, barTypes, imeTypes, mode, 1.0f);
    }

    public InsetsListener(View view, int barTypes, int imeTypes, int mode, float factor) {
        this.view = view;
        this.barTypes = barTypes;
        this.imeTypes = imeTypes;
        this.mode = mode;
        this.factor = factor;
        // The view's own padding is captured once, so repeated inset dispatches add to this base
        // instead of piling up.
        this.paddingLeft = view.getPaddingLeft();
        this.paddingTop = view.getPaddingTop();
        this.paddingRight = view.getPaddingRight();
        this.paddingBottom = view.getPaddingBottom();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // The platform WindowInsets.getInsets(int) used here exists only from API 30.
        Insets bars = insets.toWindowInsets().getInsets(barTypes);
        Insets ime = insets.toWindowInsets().getInsets(imeTypes);
        // The IME inset includes the bar beneath it, so the bar is subtracted. Example: ime 900,
        // bars 120 gives keyboard 780, or 390 with factor 0.5. A hidden keyboard gives max(0,
        // -120) = 0.
        int keyboard = Math.max(0, ime.bottom - bars.bottom);
        if (mode == 1) {
            // Top padding never gains bars.top.
            view.setPadding(paddingLeft + bars.left, paddingTop, paddingRight + bars.right,
                    paddingBottom + bars.bottom + (int) (keyboard * factor));
        } else {
            view.setPadding(paddingLeft + bars.left, paddingTop, paddingRight + bars.right, paddingBottom);
        }
        // Returned unconsumed, so child views still receive the insets.
        return insets;
    }
}
