/*
 * Computes a transition start delay that grows with a view's distance from the epicenter, measured
 * against the scene root's diagonal. When no epicenter is set, the scene root's on-screen center
 * is used instead.
 */
package unnamed;

import android.graphics.Rect;
import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

public class RadialPropagation extends ViewVisibilityPropagation
{
	private float speed = 3f;

	@Override
	public long getStartDelay(ViewGroup sceneRoot, Transition transition, TransitionValues startValues, TransitionValues endValues) {
		if (startValues == null && endValues == null)
		{
			return 0;
		}
		// When end values exist and the start visibility is not 0, the delay is positive; in all
		// other cases it is negative.
		int directionMultiplier;
		// views that are not visible at the start are measured at their end position
		if (endValues != null && getViewVisibility(startValues) != 0)
		{
			startValues = endValues;
			directionMultiplier = 1;
		} else
		{
			directionMultiplier = -1;
		}
		final int viewX = getViewX(startValues);
		final int viewY = getViewY(startValues);
		Rect epicenter = transition.getEpicenter();
		int centerX, centerY;
		if (epicenter != null)
		{
			centerX = epicenter.centerX();
			centerY = epicenter.centerY();
		} else
		{
			final int[] loc = new int[2];
			sceneRoot.getLocationOnScreen(loc);
			centerX = Math.round(loc[0] + sceneRoot.getWidth() / 2 + sceneRoot.getTranslationX());
			centerY = Math.round(loc[1] + sceneRoot.getHeight() / 2 + sceneRoot.getTranslationY());
		}
		float centerFraction = distance(viewX, viewY, centerX, centerY) / distance(0f, 0f, sceneRoot.getWidth(), sceneRoot.getHeight());
		long duration = transition.v();
		// A negative duration falls back to 300.
		if (duration < 0)
		{
			duration = 300;
		}

		// For example, duration 300, speed 3 and a view halfway along the diagonal give 300 / 3 *
		// 0.5 = 50.
		return Math.round(duration * directionMultiplier / speed * centerFraction);
	}

	private static float distance(float x1, float y1, float x2, float y2) {
		float x = x2 - x1;
		float y = y2 - y1;
		return (float)Math.sqrt(x * x + y * y);
	}
}
