package unnamed;

/**
 * A factory to return the instance passed in.
 */
public final class InstanceFactory<T> implements Factory<T> {
    /**
     * Shared instance that returns null.
     */
    private static final InstanceFactory<Object> NULL_FACTORY = new InstanceFactory<>(null);

    private final T instance;

    private InstanceFactory(T instance) {
        this.instance = instance;
    }

    /**
     * Returns a {@link Factory} that returns the given object.
     */
    public static <T> Factory<T> of(T instance) {
        // Nulls are rejected here; only NULL_FACTORY holds null.
        return new InstanceFactory<T>(InstanceChecks.checkNotNull(instance, "instance cannot be null"));
    }

    @Override
    public T get() {
        return instance;
    }
}
