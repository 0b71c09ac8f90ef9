package unnamed;

import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Show and hide animations of chat views: scaling a floating button in and out, fading a list in
 * and out, and animating the layout change that follows a visibility or text change.
 */
public final class ViewAnimations {
    private static final long SCALE_DURATION = 200;

    private ViewAnimations() {
    }

    /**
     * Grows the view from nothing to its full size.
     */
    public static void show(View view) {
        // Cancelling first keeps a running hide from finishing over this show.
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        // Scales to 1 from the current scale; after hide that is 0.
        view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(SCALE_DURATION).start();
    }

    /**
     * Shrinks the view to nothing; it keeps its place in the layout.
     */
    public static void hide(View view) {
        view.animate().cancel();
        // Visibility stays VISIBLE, so the view keeps its layout space at scale 0.
        view.animate().scaleX(0.0f).scaleY(0.0f).setDuration(SCALE_DURATION).start();
    }

    public static void animateShow(View view, long duration) {
        view.animate().cancel();
        // Alpha is reset to 0 first, so the fade always starts from transparent.
        view.setAlpha(0.0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1.0f).setDuration(duration).start();
    }

    public static void animateHide(View view, long duration) {
        view.animate().cancel();
        // Only alpha changes; visibility is left as it is.
        view.animate().alpha(0.0f).setDuration(duration).start();
    }

    /**
     * Animates the layout change that the next visibility change of the view causes in its
     * parent.
     */
    public static void animateVisibilityChange(View view, long duration) {
        // Without a ViewGroup parent nothing is animated, and the change happens at once.
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            AutoTransition transition = new AutoTransition();
            transition.setDuration(duration);
            // Must come before the visibility change, because the transition captures the layout
            // as it is now.
            TransitionManager.beginDelayedTransition((ViewGroup) parent, transition);
        }
    }

    /**
     * Fades the view in again, for content that has just changed.
     */
    public static void animate(View view, long duration) {
        view.animate().cancel();
        view.setAlpha(0.0f);
        view.animate().alpha(1.0f).setDuration(duration).start();
    }
}
