package unnamed;

/**
 * Source of time values.
 */
public interface TimeSource {
    /**
     * @return the current time value
     */
    long now();
}
