/*
 * Reports two yes-or-no states: whether something is available, and whether it is pending.
 */
package unnamed;

public interface Availability {
    boolean isAvailable();

    boolean isPending();
}
