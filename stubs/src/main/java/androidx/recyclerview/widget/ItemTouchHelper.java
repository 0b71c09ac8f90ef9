// Stands in for androidx.recyclerview.widget.ItemTouchHelper: lets the user swipe a list item aside, asking its Callback which moves are allowed and how to draw them.
package androidx.recyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class ItemTouchHelper extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {
    public static final int UP = 1;
    public static final int DOWN = 1 << 1;
    public static final int LEFT = 1 << 2;
    public static final int RIGHT = 1 << 3;
    public static final int START = LEFT << 2;
    public static final int END = RIGHT << 2;
    public static final int ACTION_STATE_IDLE = 0;
    public static final int ACTION_STATE_SWIPE = 1;
    public static final int ACTION_STATE_DRAG = 2;

    private static final int DIRECTION_FLAG_COUNT = 8;

    private final Callback callback;
    private RecyclerView recyclerView;
    private int touchSlop;

    private RecyclerView.ViewHolder selected;
    private int selectedFlags;
    private float downX, downY, dX;
    private boolean active;
    private RecyclerView.ViewHolder candidate;
    private ValueAnimator settle;

    public ItemTouchHelper(Callback callback) {
        this.callback = callback;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView == recyclerView) return;
        if (this.recyclerView != null) {
            this.recyclerView.removeItemDecoration(this);
            this.recyclerView.removeOnItemTouchListener(this);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            touchSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
            recyclerView.addItemDecoration(this);
            recyclerView.addOnItemTouchListener(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = e.getX();
                downY = e.getY();
                View child = rv.findChildViewUnder(downX, downY);
                candidate = child != null ? rv.getChildViewHolder(child) : null;
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (selected != null || candidate == null || settle != null) return selected != null;
                float mx = e.getX() - downX, my = e.getY() - downY;
                // Only horizontal swipes start here; the library also swipes items vertically when
                // the callback allows UP or DOWN.
                if (Math.abs(mx) <= touchSlop || Math.abs(mx) <= Math.abs(my)) return false;
                int swipeFlags = (callback.getAbsoluteMovementFlags(rv, candidate) >> DIRECTION_FLAG_COUNT) & 0xff;
                if ((mx < 0 && (swipeFlags & LEFT) == 0) || (mx > 0 && (swipeFlags & RIGHT) == 0)) return false;
                selected = candidate;
                selectedFlags = swipeFlags;
                active = true;
                downX = e.getX();
                dX = 0;
                if (rv.getParent() != null) rv.getParent().requestDisallowInterceptTouchEvent(true);
                callback.onSelectedChanged(selected, ACTION_STATE_SWIPE);
                rv.invalidate();
                return true;
            }
            default:
                candidate = null;
                return false;
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (selected == null) return;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                float x = e.getX() - downX;
                if ((selectedFlags & LEFT) == 0) x = Math.max(0, x);
                if ((selectedFlags & RIGHT) == 0) x = Math.min(0, x);
                dX = x;
                rv.invalidate();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release(rv, e.getActionMasked() == MotionEvent.ACTION_UP);
                break;
        }
    }

    private void release(RecyclerView rv, boolean up) {
        RecyclerView.ViewHolder holder = selected;
        active = false;
        // The flags are asked again at release: a callback may refuse the swipe now.
        int flags = (callback.getAbsoluteMovementFlags(rv, holder) >> DIRECTION_FLAG_COUNT) & 0xff;
        int direction = dX < 0 ? LEFT : dX > 0 ? RIGHT : 0;
        float threshold = rv.getWidth() * callback.getSwipeThreshold(holder);
        // Only the distance counts here, while the library also accepts a fast fling past
        // getSwipeEscapeVelocity, which this stub never asks for.
        boolean swiped = up && direction != 0 && (flags & direction) != 0 && Math.abs(dX) >= threshold;
        float target = swiped ? (direction == LEFT ? -rv.getWidth() : rv.getWidth()) : 0;
        settle = ValueAnimator.ofFloat(dX, target);
        settle.setDuration(callback.getAnimationDuration(rv, swiped ? Callback.ANIMATION_TYPE_SWIPE_SUCCESS : Callback.ANIMATION_TYPE_SWIPE_CANCEL));
        settle.addUpdateListener(a -> {
            dX = (float) a.getAnimatedValue();
            rv.invalidate();
        });
        settle.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                settle = null;
                selected = null;
                callback.onSelectedChanged(null, ACTION_STATE_IDLE);
                // This resets the view before onSwiped; the library leaves a swiped view
                // translated until it is detached, calls clearView only then, and calls it at once
                // only for a cancelled swipe.
                callback.clearView(rv, holder);
                if (swiped) callback.onSwiped(holder, direction);
                rv.invalidate();
            }
        });
        settle.start();
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (disallowIntercept && selected != null && active) release(recyclerView, false);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (selected == null) return;
        int count = c.save();
        callback.onChildDraw(c, parent, selected, dX, 0, ACTION_STATE_SWIPE, active);
        c.restoreToCount(count);
    }

    public abstract static class Callback {
        public static final int DEFAULT_DRAG_ANIMATION_DURATION = 200;
        public static final int DEFAULT_SWIPE_ANIMATION_DURATION = 250;
        static final int ANIMATION_TYPE_SWIPE_SUCCESS = 1 << 1;
        static final int ANIMATION_TYPE_SWIPE_CANCEL = 1 << 2;
        private static final int RELATIVE_DIR_FLAGS = START | END | ((START | END) << DIRECTION_FLAG_COUNT)
                | ((START | END) << (2 * DIRECTION_FLAG_COUNT));

        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        /**
         * Never called: this stub only swipes, while the library also drags items and calls onMove
         * as one passes another.
         */
        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        public static int makeFlag(int actionState, int directions) {
            return directions << (actionState * DIRECTION_FLAG_COUNT);
        }

        public static int makeMovementFlags(int dragFlags, int swipeFlags) {
            return makeFlag(ACTION_STATE_IDLE, swipeFlags | dragFlags)
                    | makeFlag(ACTION_STATE_SWIPE, swipeFlags)
                    | makeFlag(ACTION_STATE_DRAG, dragFlags);
        }

        /** Turns START and END into LEFT and RIGHT for the given layout direction. */
        public int convertToAbsoluteDirection(int flags, int layoutDirection) {
            int masked = flags & RELATIVE_DIR_FLAGS;
            if (masked == 0) return flags;
            flags &= ~masked;
            if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                flags |= masked >> 2;
                return flags;
            }
            flags |= (masked >> 1) & ~RELATIVE_DIR_FLAGS;
            flags |= ((masked >> 1) & RELATIVE_DIR_FLAGS) >> 2;
            return flags;
        }

        final int getAbsoluteMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return convertToAbsoluteDirection(getMovementFlags(recyclerView, viewHolder), recyclerView.getLayoutDirection());
        }

        public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
            return .5f;
        }

        public long getAnimationDuration(RecyclerView recyclerView, int animationType) {
            // Always 250 ms here; the library uses 200 ms for drags and, when the RecyclerView has
            // an ItemAnimator, that animator's move or remove duration instead.
            return DEFAULT_SWIPE_ANIMATION_DURATION;
        }

        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        }

        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            viewHolder.itemView.setTranslationX(0f);
            viewHolder.itemView.setTranslationY(0f);
        }

        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            viewHolder.itemView.setTranslationX(dX);
            viewHolder.itemView.setTranslationY(dY);
        }
    }
}
