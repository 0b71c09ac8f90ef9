/*
 * Plays animators together while making the set last as long as the latest-ending child, by
 * prepending an empty animator of that length.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import java.util.List;

public class AnimatorUtils {

    public static void playTogetherWithEndDelay(AnimatorSet animatorSet, List<Animator> animators) {
        // This aliases the caller's list, so the spacer is inserted into it; the list must be
        // mutable.
        List<Animator> itemList = animators;
        int size = animators.size();
        long maxDuration = 0L;

        for (int i = 0; i < size; ++i) {
            Animator value = itemList.get(i);
            // Example: children with delay 100 and duration 200, and delay 0 and duration 250,
            // give a maxDuration of 300.
            maxDuration = Math.max(maxDuration, value.getStartDelay() + value.getDuration());
        }

        // empty animator spanning the longest child so the set lasts at least that long
        ValueAnimator spacer = ValueAnimator.ofInt(0, 0);
        spacer.setDuration(maxDuration);
        itemList.add(0, spacer);
        animatorSet.playTogether(itemList);
    }
}
