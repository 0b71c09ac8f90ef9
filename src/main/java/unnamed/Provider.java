package unnamed;

/**
 * Supplies instances of T; the component's providers are of this type.
 */
public interface Provider<T> extends javax.inject.Provider<T> {
}
