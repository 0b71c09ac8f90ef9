package unnamed;

/**
 * Swipe support of list adapters: a ViewHolder that implements SwipeableHolder may be swiped
 * (SwipeDismissCallback gives the others no swipe direction).
 */
public final class SwipeListAdapter {

    private SwipeListAdapter() {
    }

    /**
     * This is a marker with no methods; implementing it is what makes a holder swipeable.
     */
    public interface SwipeableHolder {
    }
}
