package unnamed;

/**
 * Keeps this install's push registration id.
 */
public interface RegistrationIdStore {
    String getId();

    /**
     * Replaces the kept id; what is kept is up to the implementation.
     */
    void setId(String id);
}
