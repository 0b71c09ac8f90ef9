package unnamed;

/**
 * Creates the application's component when it is first needed.
 */
public interface ComponentSupplier extends Provider<Object>, dagger.hilt.android.internal.managers.ComponentSupplier {
    /**
     * Declared once here so that get from both parent interfaces resolves to this single method.
     */
    @Override
    Object get();
}
