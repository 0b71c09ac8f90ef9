package unnamed;

/**
 * Gives the MQID of this install (a hex string), or null while none is assigned.
 */
public interface AuthTokenProvider {
    /**
     * Callers must handle null until an MQID is assigned.
     */
    String get();
}
