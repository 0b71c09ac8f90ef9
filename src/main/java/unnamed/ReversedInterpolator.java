/*
 * Mirrors another interpolator's output as 1 minus its value, so a linear input of 0.25 yields
 * 0.75. maybeReverse wraps only when forward is false.
 */
package unnamed;

import android.animation.TimeInterpolator;

public class ReversedInterpolator implements TimeInterpolator {
    private final TimeInterpolator interpolator;

    public ReversedInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public static TimeInterpolator maybeReverse(boolean forward, TimeInterpolator interpolator) {
        return forward ? interpolator : new ReversedInterpolator(interpolator);
    }

    @Override
    public float getInterpolation(float input) {
        return 1f - interpolator.getInterpolation(input);
    }
}
