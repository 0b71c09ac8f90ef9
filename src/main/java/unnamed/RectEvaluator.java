/*
 * Linearly interpolates each edge between two Rects into the single Rect given at construction and
 * returns that object, so each call overwrites the previous result.
 */
package unnamed;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

/**
 * A {@link TypeEvaluator} for the {@link Rect} type.
 */
public class RectEvaluator implements TypeEvaluator<Rect> {
    private final Rect rect;

    public RectEvaluator(Rect rect) {
        this.rect = rect;
    }

    @Override
    public Rect evaluate(float fraction, Rect startValue, Rect endValue) {
        int left = startValue.left;
        int top = startValue.top;
        int right = startValue.right;
        int bottom = startValue.bottom;
        // Each edge is its start plus the fraction of the gap, truncated: left 10 to 30 at 0.25
        // gives 15.
        rect.set(
                left + (int) ((endValue.left - left) * fraction),
                top + (int) ((endValue.top - top) * fraction),
                right + (int) ((endValue.right - right) * fraction),
                bottom + (int) ((endValue.bottom - bottom) * fraction)
        );
        return rect;
    }
}
