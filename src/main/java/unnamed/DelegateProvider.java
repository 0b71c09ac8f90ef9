package unnamed;

import dagger.internal.DelegateFactory;

/**
 * A provider whose delegate is set after construction, used to break a cycle between two
 * bindings.
 */
public final class DelegateProvider<T> implements Provider<T> {
    private final DelegateFactory<T> factory = new DelegateFactory<>();

    @Override
    public T get() {
        return factory.get();
    }

    /**
     * The first argument must have been created as a DelegateProvider, or the cast fails. Set the
     * delegate once, before any get.
     */
    public static <T> void setDelegate(Provider<T> delegateProvider, Provider<T> delegate) {
        ((DelegateProvider<T>) delegateProvider).factory.setDelegatedProvider(delegate);
    }
}
