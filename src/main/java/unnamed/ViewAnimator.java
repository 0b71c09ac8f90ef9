package unnamed;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Small view animations of the chat screens.
 */
public final class ViewAnimator {
    private static final long DEFAULT_DURATION = 200;

    private ViewAnimator() {
    }

    /**
     * Fades a view in from its current alpha.
     */
    public static void appear(View view) {
        // Unlike show, alpha is not reset, so a view already at 1 does not flicker.
        fadeIn(view, DEFAULT_DURATION);
    }

    public static void fadeIn(View view, long duration) {
        view.animate().cancel();
        view.animate().alpha(1.0f).setDuration(duration).start();
    }

    public static void fadeOut(View view, long duration) {
        view.animate().cancel();
        view.animate().alpha(0.0f).setDuration(duration).start();
    }

    /**
     * Hides at once, keeping the view's place in the layout.
     */
    public static void hide(View view) {
        view.animate().cancel();
        view.setAlpha(0.0f);
    }

    public static void show(View view) {
        // Alpha is set before VISIBLE, so the view never appears fully opaque before the fade.
        view.setAlpha(0.0f);
        view.setVisibility(View.VISIBLE);
        fadeIn(view, DEFAULT_DURATION);
    }

    /**
     * Moves a view up or down by dy; with returnBack it is put back in place at the end. endAction
     * runs last.
     */
    public static void slideVertically(View view, float dy, long duration, boolean returnBack, Runnable endAction) {
        view.animate().cancel();
        // The end action runs only when the animation ends normally. A later call that cancels it
        // skips both returnBack and endAction.
        view.animate().translationY(dy).setDuration(duration).withEndAction(() -> {
            if (returnBack) {
                view.setTranslationY(0);
            }
            if (endAction != null) {
                endAction.run();
            }
        }).start();
    }

    /**
     * Blends the background from one colour resource to the other; with reverse it blends back,
     * then clears the background.
     */
    public static void flashBackground(View view, int fromColorRes, int toColorRes, long duration, boolean reverse) {
        int from = ContextCompat.getColor(view.getContext(), fromColorRes);
        int to = ContextCompat.getColor(view.getContext(), toColorRes);
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        if (reverse) {
            // A repeat count of 1 plays twice: forward, then back.
            animator.setRepeatCount(1);
            animator.setRepeatMode(ValueAnimator.REVERSE);
        }
        // With reverse, the two legs share the duration: 400 ms gives 200 each way.
        animator.setDuration(reverse ? duration / 2 : duration);
        animator.addUpdateListener(a -> view.setBackgroundColor((Integer) a.getAnimatedValue()));
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (reverse) {
                    // After a reverse the view ends with no background, not the from colour.
                    // Without reverse it keeps the to colour.
                    view.setBackground(null);
                }
            }
        });
        animator.start();
    }

    public static void showHint(View view) {
        show(view);
    }

    public static void hideHint(View view) {
        view.animate().cancel();
        // GONE is set only after the fade, so the layout closes the gap at the end.
        view.animate().alpha(0.0f).setDuration(DEFAULT_DURATION)
                .withEndAction(() -> view.setVisibility(View.GONE)).start();
    }
}
