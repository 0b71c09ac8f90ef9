/*
 * Declares three status queries: readiness, ongoing work and an error state.
 */
package unnamed;

public interface Checker {
    boolean isReady();

    boolean isBusy();

    boolean hasError();
}
