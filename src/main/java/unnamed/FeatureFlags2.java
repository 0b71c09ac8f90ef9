/*
 * Contract exposing two boolean queries, isActive and isEnabled, for implementers to answer.
 */
package unnamed;

public interface FeatureFlags2 {
    boolean isActive();
    boolean isEnabled();
}
