/*
 * Exposes one check: whether the flag is on.
 */
package unnamed;

public interface FeatureFlag {

    boolean isEnabled();
}
