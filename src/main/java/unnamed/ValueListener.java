/*
 * Callback reporting a changed float value, its source, and whether the user caused it.
 */
package unnamed;

public interface ValueListener<S> {
    void onValueChanged(S slider, float value, boolean fromUser);
}
