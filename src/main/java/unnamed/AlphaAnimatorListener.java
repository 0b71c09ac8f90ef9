/*
 * Drives a two-view cross-fade. On each animation frame, CrossFade.computeAlphas turns the
 * animated Float into two alpha values stored in a reused array. The first value goes to the first
 * view and the second to the second view.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

public class AlphaAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    private final float[] alphaValues;
    private final View firstView;
    private final View secondView;

    public AlphaAnimatorListener(View first, View second) {
        firstView = first;
        secondView = second;
        // Two-slot buffer reused on every frame, so updates allocate nothing; index 0 feeds
        // firstView and index 1 feeds secondView.
        alphaValues = new float[2];
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // The cast assumes the animator produces Float values; any other value type throws
        // ClassCastException here.
        CrossFade.computeAlphas((Float) animator.getAnimatedValue(), alphaValues);
        // Either view may be null, in which case only the other one fades.
        if (firstView != null) {
            firstView.setAlpha(alphaValues[0]);
        }
        if (secondView != null) {
            secondView.setAlpha(alphaValues[1]);
        }
    }
}
