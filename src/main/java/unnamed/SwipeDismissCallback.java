/*
 * Lets SwipeableHolder rows be swiped left only and stops the row following the finger leftward
 * past swipeThreshold. Two icons are drawn behind the row and fade and scale in. Dismissal does
 * not come through onSwiped: a touch listener placed on the RecyclerView during a swipe reports
 * the adapter position when the finger lifts past dismissThreshold. That listener also flags the
 * release so convertToAbsoluteDirection returns no direction. The fade, haptic and dismissed
 * fields carry state between onChildDraw frames.
 */
package unnamed;

import net.syronix.channels.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe callback that draws two icons behind the swiped item and reports the item to the
 * listener when the touch is released past the dismiss threshold.
 */
public class SwipeDismissCallback extends androidx.recyclerview.widget.ItemTouchHelper.Callback {

    /**
     * Set by onTouch on finger lift or cancel; convertToAbsoluteDirection consumes and clears it.
     */
    private boolean swiping = false;
    /**
     * Limits haptic feedback to one tick per swipe; it is cleared when the row is back at or right
     * of 0.
     */
    private boolean hapticTriggered = false;
    /**
     * Set on each frame the parent callback moves the row. Haptic feedback fires only while it is
     * set.
     */
    private boolean dismissed = false;
    private boolean showIcons = true;
    private boolean drawIcons = true;

    private final Context context;
    private int swipeThreshold;
    private int dismissThreshold;
    private int activationThreshold;
    private int iconSize;
    private int iconHeight;
    private int iconWidth;
    /**
     * This is the view of the holder last passed to getMovementFlags; every translation check
     * reads this view.
     */
    private View itemView;
    /**
     * The dX of the last frame that moved the row.
     */
    private float lastDx = 0f;
    private float alphaProgress = 0f;
    /**
     * Starts at 0, so the first elapsedTime call returns the 17 ms cap.
     */
    private long lastTime = 0;
    private RecyclerView.ViewHolder selectedViewHolder;
    private Drawable leftIcon;
    private Drawable rightIcon;
    private final OnSwipeListener listener;

    public SwipeDismissCallback(Context context, OnSwipeListener listener) {
        this.context = context;
        this.listener = listener;
        loadResources();
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Swipes are reported from the touch listener instead
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // Returning 0 once after a release gives ItemTouchHelper no swipe direction, so it does
        // not swipe the row away itself.
        if (this.swiping) {
            this.swiping = false;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        itemView = viewHolder.itemView;
        // Flag 4 is ItemTouchHelper.LEFT, and the drag flags are 0.
        int swipeFlags = (viewHolder instanceof SwipeListAdapter.SwipeableHolder) ? 4 : 0;

        return androidx.recyclerview.widget.ItemTouchHelper.Callback.makeMovementFlags(0, swipeFlags);
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // State 1 is ItemTouchHelper.ACTION_STATE_SWIPE. Each swipe frame replaces the
        // RecyclerView's touch listener with one bound to this holder.
        if (actionState == 1) {
            attachTouchListener(recyclerView, viewHolder);
        }

        // Past swipeThreshold the row moves only when dX grows, so dragging further left freezes
        // it while dragging back still moves it.
        if (!exceedsThreshold(itemView.getTranslationX(), swipeThreshold) || dX > lastDx) {
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            lastDx = dX;
            dismissed = true;
        }

        selectedViewHolder = viewHolder;

        if (showIcons) {
            View hiddenView = viewHolder.itemView.findViewById(R.id.hidden_on_swipe);
            if (hiddenView != null) {
                // The hidden_on_swipe child shows only while the row sits at translation 0.
                int visibility = itemView.getTranslationX() == 0 ? View.VISIBLE : View.INVISIBLE;
                hiddenView.setVisibility(visibility);
            }
        }

        if (drawIcons) {
            drawSwipeIcons(canvas);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        return false;
    }

    /**
     * Defines OnSwipeListener swipeEvent callbacks.
     */
    public interface OnSwipeListener {
        /**
         * Called when the touch is released past the dismiss threshold.
         *
         * @param position The adapter position of the view holder.
         */
        void onSwipe(int position);
    }

    private void drawSwipeIcons(Canvas c) {
        if (selectedViewHolder == null)
            return;

        float translationX = itemView.getTranslationX();
        long elapsed = elapsedTime();

        boolean isOverThreshold = exceedsThreshold(translationX, activationThreshold);

        // Above activationThreshold the fade rises by elapsed/180, about 0.094 per 17 ms frame.
        // invalidate keeps frames coming until the fade reaches 1.
        if (isOverThreshold) {
            if (alphaProgress < 1f) {
                alphaProgress += elapsed / 180f;
                if (alphaProgress > 1f) {
                    alphaProgress = 1f;
                } else {
                    itemView.invalidate();
                }
            }
        } else if (translationX >= 0) {
            // At or right of the origin, every piece of swipe state resets so the next swipe
            // starts fresh.
            alphaProgress = 0;
            dismissed = false;
            hapticTriggered = false;
        } else {
            // Moving back under the threshold fades the icons out, snapping to 0 below 0.1.
            if (alphaProgress > 0f) {
                alphaProgress -= elapsed / 180f;
                if (alphaProgress < 0.1f)
                    alphaProgress = 0f;
            }
            itemView.invalidate();
        }

        float scale;
        int alpha;

        // Past the threshold the icons overshoot. Progress 0.4 gives scale 0.6 and alpha 127, 0.8
        // gives 1.2 and 255, and 0.9 gives 1.1. Below the threshold, scale and alpha track
        // progress directly.
        if (isOverThreshold) {
            if (alphaProgress <= 0.8f)
                scale = 1.2f * (alphaProgress / 0.8f);
            else
                scale = 1.2f - 0.2f * ((alphaProgress - 0.8f) / 0.2f);
            alpha = (int) (alphaProgress / 0.8f * 255);
            alpha = Math.min(255, alpha);
        } else {
            scale = alphaProgress;
            alpha = (int) (alphaProgress * 255);
            alpha = Math.min(255, alpha);
        }

        leftIcon.setAlpha(alpha);
        rightIcon.setAlpha(alpha);

        // Vibrates once when a moved row first reaches dismissThreshold, even with system haptics
        // off.
        if (dismissed && !hapticTriggered) {
            if (exceedsThreshold(translationX, dismissThreshold)) {
                itemView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                hapticTriggered = true;
            }
        }

        View hiddenView = itemView.findViewById(R.id.hidden_on_swipe);
        int hiddenViewHeight = 0;
        if (hiddenView != null)
            hiddenViewHeight = hiddenView.getHeight();

        // The hidden child is made INVISIBLE, not GONE, so its height still shifts the centre.
        float centeredY = itemView.getTop() + ((itemView.getMeasuredHeight() + hiddenViewHeight) / 2f);
        float startOffsetX;
        // Both branches meet at translation -swipeThreshold, giving centerX - swipeThreshold/2 +
        // iconSize. Before that point the icons trail the row at half its speed.
        if (exceedsThreshold(translationX, swipeThreshold))
            startOffsetX = DisplayUtils.getCenterX() - swipeThreshold / 2f + iconSize;
        else
            startOffsetX = DisplayUtils.getCenterX() + iconSize + translationX / 2f;

        // The left icon is a square of half-side iconWidth*scale. The right icon has half-width
        // iconSize*scale and half-height iconHeight*scale. Both are centred on the same point.
        leftIcon.setBounds(new Rect(
                (int) (startOffsetX - iconWidth * scale), (int) (centeredY - iconWidth * scale),
                (int) (startOffsetX + iconWidth * scale), (int) (centeredY + iconWidth * scale)
        ));
        leftIcon.draw(c);

        rightIcon.setBounds(new Rect(
                (int) (startOffsetX - iconSize * scale), (int) (centeredY - iconHeight * scale),
                (int) (startOffsetX + iconSize * scale), (int) (centeredY + iconHeight * scale)
        ));
        rightIcon.draw(c);

        // Restore full opacity of the shared drawables
        leftIcon.setAlpha(255);
        rightIcon.setAlpha(255);
    }

    /**
     * Initialize and load swipe resources from resources in the constructor.
     */
    private void loadResources() {
        Resources res = context.getResources();

        swipeThreshold = res.getDimensionPixelSize(R.dimen.swipe_threshold);
        dismissThreshold = res.getDimensionPixelSize(R.dimen.dismiss_threshold);
        activationThreshold = res.getDimensionPixelSize(R.dimen.activation_threshold);

        iconSize = res.getDimensionPixelSize(R.dimen.icon_size);
        iconHeight = res.getDimensionPixelSize(R.dimen.icon_height);
        iconWidth = res.getDimensionPixelSize(R.dimen.icon_width);

        rightIcon = androidx.core.content.res.ResourcesCompat.getDrawable(res, R.drawable.ic_right, null);
        leftIcon = androidx.core.content.res.ResourcesCompat.getDrawable(res, R.drawable.ic_left, null);
    }

    /**
     * Returns true if the absolute value of the currentDx reaches the threshold for this action.
     *
     * @param currentDx the current swipe displacement on the x-axis.
     * @param threshold the threshold to compare with.
     * @return True if the drag motion reaches the threshold.
     */
    private boolean exceedsThreshold(float currentDx, int threshold) {
        // Compares the magnitude inclusively, so a value exactly at the threshold counts in either
        // direction.
        return Math.abs(currentDx) >= threshold;
    }

    private boolean onTouch(RecyclerView.ViewHolder viewHolder, View view, MotionEvent event) {
        // Any other action clears the flag, so only the final up or cancel event leaves it set.
        swiping = event.getAction() == MotionEvent.ACTION_CANCEL ||
                event.getAction() == MotionEvent.ACTION_UP;

        if (swiping && exceedsThreshold(itemView.getTranslationX(), dismissThreshold)) {
            // Report the item when this touch event is released
            if (listener != null)
                listener.onSwipe(viewHolder.getAdapterPosition());
        }

        // Returning false leaves the event to the RecyclerView's own handling, so ItemTouchHelper
        // still sees the release.
        return false;
    }

    /**
     * Connect the view to a touch listener, so that the end of the touch can be detected.
     *
     * @param recyclerView The recycler view containing the view.
     * @param viewHolder   The view holder.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void attachTouchListener(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        recyclerView.setOnTouchListener((view, event) -> this.onTouch(viewHolder, view, event));
    }

    /**
     * Returns the amount of time elapsed since this function was last called, at most 17 ms.
     *
     * @return Time elapsed in milliseconds.
     */
    private long elapsedTime() {
        long nowTime = System.currentTimeMillis();
        // The cap means a long pause, or the first call with lastTime 0, advances the fade by at
        // most one frame's step.
        long elapsedTime = Math.min(17, nowTime - lastTime);
        lastTime = nowTime;

        return elapsedTime;
    }
}
