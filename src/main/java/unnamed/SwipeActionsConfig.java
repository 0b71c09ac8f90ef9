/*
 * Holds three flags that are set once in the constructor and read through the getters; because the
 * fields are final, showing a different set of actions means building a new config.
 */
package unnamed;

/**
 * Which of a dialog row's three swipe actions (left, center, right) are shown.
 */
public class SwipeActionsConfig {
    private final boolean leftActionEnabled;
    private final boolean centerActionEnabled;
    private final boolean rightActionEnabled;

    /**
     * The arguments go left, center, right, in the same order as the getters; swapping two
     * booleans still compiles but enables the wrong actions.
     */
    public SwipeActionsConfig(boolean leftActionEnabled, boolean centerActionEnabled, boolean rightActionEnabled) {
        this.leftActionEnabled = leftActionEnabled;
        this.centerActionEnabled = centerActionEnabled;
        this.rightActionEnabled = rightActionEnabled;
    }

    public boolean isLeftActionEnabled() {
        return leftActionEnabled;
    }

    public boolean isCenterActionEnabled() {
        return centerActionEnabled;
    }

    public boolean isRightActionEnabled() {
        return rightActionEnabled;
    }
}
