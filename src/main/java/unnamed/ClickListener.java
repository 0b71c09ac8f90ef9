package unnamed;

/**
 * A click callback that needs neither the view nor the item.
 */
public interface ClickListener {
    /**
     * No arguments are passed, so whoever registers it must capture any item it needs.
     */
    void onClick();
}
