package unnamed;

/**
 * Gets one MenuCallback2 result.
 */
public interface ResultCallback3 {
    void onResult(MenuCallback2 crumb);
}
