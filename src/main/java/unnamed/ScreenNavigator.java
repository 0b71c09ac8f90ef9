/*
 * Callback contract for moving to a screen, given an int screen id, int flags and an arbitrary
 * payload object.
 */
package unnamed;

public interface ScreenNavigator {
    void navigateTo(int screenId, int flags, Object payload);
}
