package unnamed;

/**
 * What ResultHelper hands a result to.
 */
public interface ResultTarget {
}
