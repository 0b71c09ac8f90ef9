/*
 * Single-method contract that reports a boolean enabled state through isEnabled.
 */
package unnamed;

public interface Enableable {
    boolean isEnabled();
}
